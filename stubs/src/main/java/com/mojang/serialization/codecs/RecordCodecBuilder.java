// Stand-in for Mojang DataFixerUpper: builds a record codec from named fields with getters.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function8;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record {@code O}: its map codec and how to read it from the record. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    /** Collects fields; {@code group(...).apply(instance, constructor)} makes the whole record. */
    public static final class Instance<O> {
        /**
         * Only groups of 1, 2, 4 and 8 fields exist in this stub; DataFixerUpper's Instance.group
         * takes any count from 1 to 16.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(List.of(f1));
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8> P8<O, F1, F2, F3, F4, F5, F6, F7, F8> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8) {
            return new P8<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8));
        }
    }

    public static final class P1<O, F1> extends Product<O> {
        P1(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function<F1, O> f) {
            // None of the apply methods use the instance argument, whereas DataFixerUpper's apply
            // combines the fields through it.
            return build(a -> f.apply((F1) a[0]));
        }
    }

    public static final class P2<O, F1, F2> extends Product<O> {
        P2(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<F1, F2, O> f) {
            return build(a -> f.apply((F1) a[0], (F2) a[1]));
        }
    }

    public static final class P4<O, F1, F2, F3, F4> extends Product<O> {
        P4(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function4<F1, F2, F3, F4, O> f) {
            return build(a -> f.apply((F1) a[0], (F2) a[1], (F3) a[2], (F4) a[3]));
        }
    }

    public static final class P8<O, F1, F2, F3, F4, F5, F6, F7, F8> extends Product<O> {
        P8(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function8<F1, F2, F3, F4, F5, F6, F7, F8, O> f) {
            return build(a -> f.apply((F1) a[0], (F2) a[1], (F3) a[2], (F4) a[3], (F5) a[4], (F6) a[5], (F7) a[6], (F8) a[7]));
        }
    }

    /** A group of fields waiting for the record's constructor. */
    public abstract static class Product<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        Product(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        RecordCodecBuilder<O, O> build(Function<Object[], O> constructor) {
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
                public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> map) {
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        var r = encodeField(field, input, ops, map);
                        if (r.isError())
                            return r;
                    }
                    return DataResult.success(map);
                }

                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> map) {
                    Object[] values = new Object[fields.size()];
                    for (int k = 0; k < values.length; k++) {
                        // Decoding stops at the first field that fails. DataFixerUpper decodes
                        // every field and joins their error messages.
                        var r = fields.get(k).codec.decode(ops, map);
                        if (r.isError())
                            return DataResult.error(() -> r.error().get().message());
                        values[k] = r.getOrThrow();
                    }
                    return DataResult.success(constructor.apply(values));
                }
            });
        }

        private static <O, F, T> DataResult<Map<String, T>> encodeField(RecordCodecBuilder<O, F> field, O input, DynamicOps<T> ops, Map<String, T> map) {
            return field.codec.encode(field.getter.apply(input), ops, map);
        }
    }
}
