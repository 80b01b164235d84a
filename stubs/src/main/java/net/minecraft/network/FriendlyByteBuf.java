// Stand-in for Minecraft: FriendlyByteBuf, a ByteBuf with the protocol's extra encodings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

/**
 * Reads and writes through to the source buffer's memory. Unlike the game's wrapper it keeps its own
 * reader/writer indices (netty's DuplicatedByteBuf), so write and read a packet through the same wrapper.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public int readVarInt() { return VarInt.read(this); }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }
}
