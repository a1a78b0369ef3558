// Stand-in for Mojang DataFixerUpper: reads and builds one data format (NBT, JSON) for codecs; maps are keyed by string.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    /** A map from the given entries, in their order. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.intValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map value, in their order. */
    DataResult<Map<String, T>> getMap(T input);

    /** Copies a value into another format, by its shape. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        var map = getMap(input);
        if (map.isSuccess()) {
            var result = new java.util.LinkedHashMap<String, U>();
            map.getOrThrow().forEach((k, v) -> result.put(k, convertTo(out, v)));
            return out.createMap(result);
        }
        var list = getStream(input);
        if (list.isSuccess())
            return out.createList(list.getOrThrow().map(v -> convertTo(out, v)));
        var string = getStringValue(input);
        if (string.isSuccess())
            return out.createString(string.getOrThrow());
        var number = getNumberValue(input);
        return number.isSuccess() ? out.createNumeric(number.getOrThrow()) : out.empty();
    }
}
