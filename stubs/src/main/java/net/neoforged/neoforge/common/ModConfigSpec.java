// Stand-in for NeoForge: a config spec of typed values with defaults and ranges, loaded by the host.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Values live in the spec. Until the host loads the config ({@link #acceptConfig}), {@link #isLoaded()}
 * is false and every value reads as its default.
 */
public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads the config: each value takes the entry at its dotted path when present and valid
     * (numbers are converted to the value's type), else its default; then the spec counts as loaded.
     */
    public void acceptConfig(Map<String, ?> config) {
        values.forEach((path, value) -> value.load(config.get(path)));
        loaded = true;
    }

    /** Loads the config with every value at its default. */
    public void load() {
        acceptConfig(Map.of());
    }

    /** Collects values under pushed sections; comments are for the config file and are not kept. */
    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private ModConfigSpec spec;

        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty())
                throw new IllegalArgumentException("Attempted to pop with no section pushed");
            path.removeLast();
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(String name, V value) {
            String key = path.isEmpty() ? name : String.join(".", path) + "." + name;
            if (values.containsKey(key))
                throw new IllegalStateException("Config value defined twice: " + key);
            ConfigValue<?> v = value;
            v.path = key;
            v.builder = this;
            values.put(key, value);
            return value;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty())
                throw new IllegalStateException("Config section not popped: " + path);
            spec = new ModConfigSpec(new LinkedHashMap<>(values));
            return spec;
        }
    }

    /** A typed value; reads its default until the spec is loaded. */
    public abstract static class ConfigValue<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        private String path;
        private Builder builder;
        private T value;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public T get() {
            return value != null && builder.spec != null && builder.spec.loaded ? value : defaultValue;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T newValue) {
            if (!validator.test(newValue))
                throw new IllegalArgumentException("Invalid value " + newValue + " for " + path);
            value = newValue;
        }

        /** The raw value converted to this value's type, or null when it can't be. */
        abstract T convert(Object raw);

        void load(Object raw) {
            T converted = raw == null ? null : convert(raw);
            value = converted != null && validator.test(converted) ? converted : defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }

        Integer convert(Object raw) {
            return raw instanceof Number n && n.doubleValue() == n.intValue() ? n.intValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, v -> v instanceof Double d && d >= min && d <= max);
        }

        Double convert(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, v -> v instanceof Boolean);
        }

        Boolean convert(Object raw) {
            return raw instanceof Boolean b ? b : raw instanceof String s ? Boolean.valueOf(s) : null;
        }
    }
}
