/*
 * Encodes a mana packet into a netty buffer and decodes it, then passes the result to the client
 * handler and expects the bar to show the same 42.75.
 */
package com.bk.arts.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bk.arts.client.ClientManaData;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import org.junit.jupiter.api.Test;

class ManaSyncPacketTest {
    @Test
    void manaSurvivesTheWireAndReachesTheClientBar() {
        ByteBuf wire = Unpooled.buffer();
        ManaSyncPacket.STREAM_CODEC.encode(wire, new ManaSyncPacket(42.75F));
        ManaSyncPacket received = ManaSyncPacket.STREAM_CODEC.decode(wire);
        // No bytes left means the codec reads exactly what it wrote.
        assertEquals(0, wire.readableBytes());
        ManaSyncPacket.handle(received, null);
        assertEquals(42.75F, ClientManaData.display());
    }
}
