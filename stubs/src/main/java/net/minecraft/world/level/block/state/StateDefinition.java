// Stand-in for Minecraft: every state of an owner, one object per combination of property values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final Map<String, Property<?>> propertiesByName;
    private final List<S> states;

    protected StateDefinition(O owner, Factory<O, S> factory, Map<String, Property<?>> propertiesByName) {
        this.owner = owner;
        this.propertiesByName = propertiesByName;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : propertiesByName.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>(combo);
                    map.put(property, value);
                    next.add(map);
                }
            }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();
        List<S> list = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            S state = factory.create(owner, combo);
            byValues.put(combo, state);
            list.add(state);
        }
        for (S state : list) {
            Map<Property<?>, Map<Comparable<?>, S>> neighbours = new HashMap<>();
            for (Property<?> property : propertiesByName.values()) {
                Map<Comparable<?>, S> byValue = new HashMap<>();
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(state.getValues());
                    key.put(property, value);
                    byValue.put(value, byValues.get(key));
                }
                neighbours.put(property, byValue);
            }
            state.neighbours = neighbours;
        }
        this.states = List.copyOf(list);
    }

    public S any() {
        return states.get(0);
    }

    public Property<?> getProperty(String name) {
        return propertiesByName.get(name);
    }

    @Override
    public String toString() {
        return "StateDefinition{block=" + owner + ", properties=" + propertiesByName.keySet() + "}";
    }

    /** Makes the state object for one combination of values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new TreeMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... properties) {
            for (Property<?> property : properties) {
                // The game also rejects a property with fewer than two values and names or value
                // names outside lowercase letters, digits and underscores; this stub checks only
                // for a repeated name.
                if (this.properties.containsKey(property.getName()))
                    throw new IllegalArgumentException(owner + " has duplicate property " + property.getName());
                this.properties.put(property.getName(), property);
            }
            return this;
        }

        /** The first argument names the default-state getter, as in the game; the default is set by the owner. */
        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) {
            // This stub ignores defaultState, while the game keeps it in the definition's state
            // codec.
            return new StateDefinition<>(owner, factory, new LinkedHashMap<>(properties));
        }
    }
}
