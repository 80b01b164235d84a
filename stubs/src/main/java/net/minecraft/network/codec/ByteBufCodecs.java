// Stand-in for Minecraft: ByteBufCodecs, the basic network codecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.VarInt;

public final class ByteBufCodecs {
    private static final int MAX_STRING_LENGTH = 32767;

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);

    /** VarInt byte length, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, value) -> {
                // This throws IllegalArgumentException, where Minecraft throws Netty's
                // EncoderException.
                if (value.length() > MAX_STRING_LENGTH) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                VarInt.write(buf, bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                int length = VarInt.read(buf);
                // Only this upper bound is checked, with IllegalArgumentException; Minecraft
                // throws DecoderException and also rejects a negative length, a length beyond the
                // readable bytes and a decoded string over 32767 characters.
                if (length > MAX_STRING_LENGTH * 3) throw new IllegalArgumentException("String too big: " + length + " bytes");
                byte[] bytes = new byte[length];
                buf.readBytes(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            });

    private ByteBufCodecs() {
    }

    /** A presence flag, then the value when present. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of(
                (buf, value) -> {
                    buf.writeBoolean(value.isPresent());
                    value.ifPresent(v -> codec.encode(buf, v));
                },
                buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** A VarInt count, then each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of(
                (buf, list) -> {
                    VarInt.write(buf, list.size());
                    for (V v : list) codec.encode(buf, v);
                },
                buf -> {
                    int size = VarInt.read(buf);
                    List<V> out = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) out.add(codec.decode(buf));
                    return out;
                });
    }
}
