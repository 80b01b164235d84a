// Stand-in for Mojang's DataFixerUpper: Codec, reads a value from JSON and writes it back.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    /**
     * Only JSON can be read here; DataFixerUpper's Codec takes any DynamicOps format, such as NBT.
     */
    DataResult<A> parse(JsonOps ops, JsonElement input);

    DataResult<JsonElement> encodeStart(JsonOps ops, A value);

    Codec<String> STRING = new Codec<>() {
        @Override public DataResult<String> parse(JsonOps ops, JsonElement input) {
            return input instanceof JsonPrimitive p && p.isString() ? DataResult.success(p.getAsString())
                    : DataResult.error(() -> "Not a string: " + input);
        }
        @Override public DataResult<JsonElement> encodeStart(JsonOps ops, String value) {
            return DataResult.success(new JsonPrimitive(value));
        }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override public DataResult<Integer> parse(JsonOps ops, JsonElement input) {
            if (input instanceof JsonPrimitive p && p.isNumber()) {
                double d = p.getAsDouble();
                // Only whole numbers in int range pass here; DataFixerUpper's INT takes any JSON
                // number and narrows it with intValue, so 2.7 reads as 2 there but fails here.
                if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return DataResult.success((int) d);
            }
            return DataResult.error(() -> "Not an int: " + input);
        }
        @Override public DataResult<JsonElement> encodeStart(JsonOps ops, Integer value) {
            return DataResult.success(new JsonPrimitive(value));
        }
    };

    /** The same data read as S: to() on read, from() on write. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override public DataResult<S> parse(JsonOps ops, JsonElement input) { return base.parse(ops, input).map(to); }
            @Override public DataResult<JsonElement> encodeStart(JsonOps ops, S value) { return base.encodeStart(ops, from.apply(value)); }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override public DataResult<List<A>> parse(JsonOps ops, JsonElement input) {
                if (!(input instanceof JsonArray array)) return DataResult.error(() -> "Not a list: " + input);
                List<A> out = new ArrayList<>(array.size());
                for (JsonElement e : array) {
                    DataResult<A> r = element.parse(ops, e);
                    if (r.isError()) return DataResult.error(() -> r.error().get().message());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(List.copyOf(out));
            }
            @Override public DataResult<JsonElement> encodeStart(JsonOps ops, List<A> value) {
                JsonArray out = new JsonArray();
                for (A a : value) {
                    DataResult<JsonElement> r = element.encodeStart(ops, a);
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(out);
            }
        };
    }

    /** A required field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override public DataResult<A> decode(JsonOps ops, JsonObject input) {
                JsonElement e = input.get(name);
                return e == null ? DataResult.error(() -> "No key " + name + " in " + input) : codec.parse(ops, e);
            }
            @Override public DataResult<JsonObject> encode(JsonOps ops, A value, JsonObject prefix) {
                return codec.encodeStart(ops, value).map(e -> { prefix.add(name, e); return prefix; });
            }
        };
    }

    /** A field that may be absent (empty). */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override public DataResult<Optional<A>> decode(JsonOps ops, JsonObject input) {
                JsonElement e = input.get(name);
                return e == null || e instanceof JsonNull ? DataResult.success(Optional.empty()) : codec.parse(ops, e).map(Optional::of);
            }
            @Override public DataResult<JsonObject> encode(JsonOps ops, Optional<A> value, JsonObject prefix) {
                if (value.isEmpty()) return DataResult.success(prefix);
                return codec.encodeStart(ops, value.get()).map(e -> { prefix.add(name, e); return prefix; });
            }
        };
    }

    /** A field that takes the default when absent, and is left out when equal to it. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override public DataResult<A> decode(JsonOps ops, JsonObject input) {
                return optional.decode(ops, input).map(o -> o.orElse(defaultValue));
            }
            @Override public DataResult<JsonObject> encode(JsonOps ops, A value, JsonObject prefix) {
                return optional.encode(ops, value.equals(defaultValue) ? Optional.empty() : Optional.of(value), prefix);
            }
        };
    }
}
