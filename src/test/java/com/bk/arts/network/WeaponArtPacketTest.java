/*
 * Round-trips every art input through the packet codec and checks that an unknown input id decodes
 * to a null input, which the server ignores. decode builds a buffer from raw bytes, so short or
 * malformed packets can be fed in directly.
 */
package com.bk.arts.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bk.arts.Game;
import com.bk.arts.art.ArtInput;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;
import standin.Host;

class WeaponArtPacketTest {
    private static WeaponArtPacket decode(int... bytes) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        for (int b : bytes) buf.writeByte(b);
        return WeaponArtPacket.STREAM_CODEC.decode(buf);
    }

    @Test
    void everyInputAndItsFourDirectionBitsSurviveTheWire() {
        for (ArtInput input : ArtInput.values()) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            WeaponArtPacket.STREAM_CODEC.encode(buf, new WeaponArtPacket(input, 0x1A));
            // 0x1A is 11010 in binary; only the low four bits, 1010 or 0xA, come back.
            assertEquals(new WeaponArtPacket(input, 0xA), WeaponArtPacket.STREAM_CODEC.decode(buf));
        }
        // A lone byte 1 with no direction byte decodes as ART_RELEASE with direction 0.
        assertEquals(new WeaponArtPacket(ArtInput.ART_RELEASE, 0), decode(1), "no direction byte");
    }

    @Test
    void anUnknownInputIdIsDroppedByTheServer() {
        assertEquals(new WeaponArtPacket(null, 0), decode(-1, 0));
        Host host = Game.start();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, Game.weapon("longsword"));
        host.tick(2);
        // values().length is one past the last id, so it names no input; the handler should drop
        // the packet and leave the player idle.
        WeaponArtPacket.handle(decode(ArtInput.values().length, 0), () -> host.player);
        host.tick(2);
        assertEquals("empty", Game.playing(host.player));
    }
}
