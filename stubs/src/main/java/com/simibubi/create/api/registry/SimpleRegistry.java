// Stand-in for Create: a plain map from keys (blocks) to registered values, one value per key.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class SimpleRegistry<K, V> {
    private final Map<K, V> values = new HashMap<>();

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    public synchronized void register(K key, V value) {
        if (values.putIfAbsent(key, value) != null)
            throw new IllegalArgumentException("Value already registered for " + key);
    }

    @Nullable
    public synchronized V get(K key) {
        return values.get(key);
    }
}
