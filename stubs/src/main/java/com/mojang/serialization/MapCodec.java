// Stand-in for Mojang's DataFixerUpper: MapCodec, reads a value from the fields of a JSON object and writes it back.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public abstract DataResult<A> decode(JsonOps ops, JsonObject input);

    /** Adds this value's fields to the object. */
    public abstract DataResult<JsonObject> encode(JsonOps ops, A value, JsonObject prefix);

    /** A value with no fields (a new one per decode). */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public DataResult<A> decode(JsonOps ops, JsonObject input) { return DataResult.success(value.get()); }
            @Override public DataResult<JsonObject> encode(JsonOps ops, A v, JsonObject prefix) { return DataResult.success(prefix); }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** Checks each value read or written; a failed check fails the decode/encode. */
    public MapCodec<A> validate(Function<A, DataResult<A>> check) {
        MapCodec<A> base = this;
        return new MapCodec<>() {
            @Override public DataResult<A> decode(JsonOps ops, JsonObject input) { return base.decode(ops, input).flatMap(check); }
            @Override public DataResult<JsonObject> encode(JsonOps ops, A value, JsonObject prefix) {
                return check.apply(value).flatMap(v -> base.encode(ops, v, prefix));
            }
        };
    }

    /** This map codec as a codec of a whole JSON object (other keys, like "type", are ignored). */
    public Codec<A> codec() {
        MapCodec<A> base = this;
        return new Codec<>() {
            @Override public DataResult<A> parse(JsonOps ops, JsonElement input) {
                return input instanceof JsonObject o ? base.decode(ops, o) : DataResult.error(() -> "Not a JSON object: " + input);
            }
            @Override public DataResult<JsonElement> encodeStart(JsonOps ops, A value) {
                return base.encode(ops, value, new JsonObject()).map(o -> o);
            }
        };
    }
}
