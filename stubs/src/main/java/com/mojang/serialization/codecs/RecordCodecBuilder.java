// Stand-in for Mojang's DataFixerUpper: RecordCodecBuilder, builds a MapCodec of a record from its field codecs.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record O: how to read it (codec) and how to get it from an O (getter). */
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

    public static <O> MapCodec<O> mapCodec(Function<Instance, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance());
        return built.codec;
    }

    private DataResult<JsonObject> encodeField(JsonOps ops, O value, JsonObject prefix) {
        return codec.encode(ops, getter.apply(value), prefix);
    }

    /**
     * group takes one to three fields here; DataFixerUpper's builder instance takes up to sixteen.
     */
    public static final class Instance {
        private Instance() {
        }

        public <O, T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new P1<>(f1);
        }

        public <O, T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(f1, f2);
        }

        public <O, T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3) {
            return new P3<>(f1, f2, f3);
        }
    }

    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> f1;

        private P1(RecordCodecBuilder<O, T1> f1) {
            this.f1 = f1;
        }

        /**
         * instance is ignored here; the fields come from the group alone.
         */
        public RecordCodecBuilder<O, O> apply(Instance instance, Function<T1, O> factory) {
            MapCodec<O> whole = new MapCodec<>() {
                @Override public DataResult<O> decode(JsonOps ops, JsonObject input) {
                    return f1.codec.decode(ops, input).map(factory);
                }
                @Override public DataResult<JsonObject> encode(JsonOps ops, O value, JsonObject prefix) {
                    return f1.encodeField(ops, value, prefix);
                }
            };
            return new RecordCodecBuilder<>(Function.identity(), whole);
        }
    }

    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;

        private P2(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        public RecordCodecBuilder<O, O> apply(Instance instance, BiFunction<T1, T2, O> factory) {
            MapCodec<O> whole = new MapCodec<>() {
                @Override public DataResult<O> decode(JsonOps ops, JsonObject input) {
                    return f1.codec.decode(ops, input).flatMap(a -> f2.codec.decode(ops, input).map(b -> factory.apply(a, b)));
                }
                @Override public DataResult<JsonObject> encode(JsonOps ops, O value, JsonObject prefix) {
                    return f1.encodeField(ops, value, prefix).flatMap(p -> f2.encodeField(ops, value, p));
                }
            };
            return new RecordCodecBuilder<>(Function.identity(), whole);
        }
    }

    public static final class P3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;

        private P3(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
        }

        public RecordCodecBuilder<O, O> apply(Instance instance, Function3<T1, T2, T3, O> factory) {
            MapCodec<O> whole = new MapCodec<>() {
                @Override public DataResult<O> decode(JsonOps ops, JsonObject input) {
                    return f1.codec.decode(ops, input).flatMap(a ->
                            f2.codec.decode(ops, input).flatMap(b ->
                                    f3.codec.decode(ops, input).map(c -> factory.apply(a, b, c))));
                }
                @Override public DataResult<JsonObject> encode(JsonOps ops, O value, JsonObject prefix) {
                    return f1.encodeField(ops, value, prefix).flatMap(p ->
                            f2.encodeField(ops, value, p).flatMap(q -> f3.encodeField(ops, value, q)));
                }
            };
            return new RecordCodecBuilder<>(Function.identity(), whole);
        }
    }
}
