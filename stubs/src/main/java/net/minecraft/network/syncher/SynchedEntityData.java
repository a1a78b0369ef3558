// Stand-in for Minecraft: an entity's synced values by id; setting a changed value tells the holder.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final SyncedDataHolder holder;
    private final DataItem<?>[] items;

    private SynchedEntityData(SyncedDataHolder holder, DataItem<?>[] items) {
        this.holder = holder;
        this.items = items;
    }

    /** The next free id for the class, after those of its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> type, EntityDataSerializer<T> serializer) {
        int id = -1;
        for (Class<?> c = type; c != null && id < 0; c = c.getSuperclass())
            id = LAST_ID.getOrDefault(c, -1);
        // No upper bound is checked; Minecraft throws once an id passes 254.
        LAST_ID.put(type, ++id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<?> item = key.id() < items.length ? items[key.id()] : null;
        if (item == null)
            throw new IllegalArgumentException("Unknown synced data id " + key.id() + " for " + holder.getClass().getSimpleName());
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> key) {
        return item(key).value;
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        set(key, value, false);
    }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = item(key);
        if (force || !Objects.equals(value, item.value)) {
            // Nothing is flagged dirty for sending, unlike Minecraft, which marks the item and the
            // data dirty.
            item.value = value;
            holder.onSyncedDataUpdated(key);
        }
    }

    public static class DataItem<T> {
        T value;

        public DataItem(T value) {
            this.value = value;
        }
    }

    /** Collects the holder's values with their starting values. */
    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (items.containsKey(key.id()))
                throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            items.put(key.id(), new DataItem<>(value));
            return this;
        }

        public SynchedEntityData build() {
            // Ids left undefined stay null and fail only in item; Minecraft's build throws for any
            // gap.
            DataItem<?>[] array = new DataItem<?>[items.keySet().stream().mapToInt(i -> i + 1).max().orElse(0)];
            items.forEach((id, item) -> array[id] = item);
            return new SynchedEntityData(holder, array);
        }
    }
}
