// Stand-in for Mojang DataFixerUpper: a codec for some entries of a map, the building block of record codecs.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * DataFixerUpper's MapCodec encodes into a RecordBuilder and decodes from a MapLike. This stub
 * uses a mutable string-keyed map instead, which encode fills in place.
 */
public abstract class MapCodec<A> {
    /** Adds this codec's entries for {@code input} to {@code map}. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> map);

    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> map);

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> map) {
                return DataResult.success(map);
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> map) {
                return DataResult.success(value);
            }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> map) {
                return codec.encodeStart(ops, input).map(t -> {
                    map.put(name, t);
                    return map;
                });
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> map) {
                T value = map.get(name);
                if (value == null)
                    return DataResult.error(() -> "No key " + name + " in " + map);
                return codec.parse(ops, value).mapError(e -> name + ": " + e);
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> map) {
                return input.isEmpty() ? DataResult.success(map) : field(name, codec).encode(input.get(), ops, map);
            }

            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> map) {
                return map.containsKey(name) ? field(name, codec).decode(ops, map).map(Optional::of)
                    : DataResult.success(Optional.empty());
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> map) {
                return self.encode(from.apply(input), ops, map);
            }

            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> map) {
                return self.decode(ops, map).map(to);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** This map codec as a codec of whole map values. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(new Codec.Encoder<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return self.encode(input, ops, new LinkedHashMap<>()).map(ops::createMap);
            }
        }, new Codec.Decoder<>() {
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map));
            }
        });
    }
}
