// Stand-in for Mojang DataFixerUpper: a two-way conversion between a value and any data format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Boolean> BOOL = primitive(DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<Integer> INT = number(Number::intValue);
    Codec<String> STRING = primitive(DynamicOps::createString, DynamicOps::getStringValue);

    private static <A extends Number> Codec<A> number(Function<Number, A> cast) {
        return primitive(DynamicOps::createNumeric, (ops, in) -> ops.getNumberValue(in).map(cast));
    }

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(java.util.function.BiFunction<DynamicOps<Object>, A, Object> create,
                                          java.util.function.BiFunction<DynamicOps<Object>, Object, DataResult<A>> read) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return DataResult.success((T) create.apply((DynamicOps<Object>) ops, input));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps<Object>) ops, input);
            }
        };
    }

    /** A codec from an encoding and a decoding function that may fail. */
    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return encoder.encodeStart(ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decoder.parse(ops, input);
            }
        };
    }

    /**
     * DataFixerUpper's Encoder declares encode(input, ops, prefix), and its Decoder declares
     * decode, which returns the value paired with the remaining input; these stub interfaces
     * declare encodeStart and parse instead.
     */
    interface Encoder<A> {
        <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
    }

    interface Decoder<A> {
        <T> DataResult<A> parse(DynamicOps<T> ops, T input);
    }

    static <A> Codec<A> unit(A value) {
        return MapCodec.unit(value).codec();
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(new Encoder<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> out = new LinkedHashMap<>();
                for (var e : input.entrySet()) {
                    var key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    var value = valueCodec.encodeStart(ops, e.getValue());
                    if (key.isError())
                        return DataResult.error(() -> key.error().get().message());
                    if (value.isError())
                        return value;
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
        }, new Decoder<>() {
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (var e : map.entrySet()) {
                        var key = keyCodec.parse(ops, ops.createString(e.getKey()));
                        var value = valueCodec.parse(ops, e.getValue());
                        if (key.isError())
                            return DataResult.error(() -> key.error().get().message());
                        if (value.isError())
                            return DataResult.error(() -> value.error().get().message());
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        });
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return of(new Encoder<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    var r = element.encodeStart(ops, a);
                    if (r.isError())
                        return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
        }, new Decoder<>() {
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) stream::iterator) {
                        var r = element.parse(ops, t);
                        // The list decoder stops at the first element that fails and keeps
                        // nothing. DataFixerUpper's list codec goes on through the rest, and its
                        // error keeps the elements that did decode as a partial result.
                        if (r.isError())
                            return DataResult.error(() -> r.error().get().message());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return of(new Encoder<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encodeStart(ops, a));
            }
        }, new Decoder<>() {
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
            a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
