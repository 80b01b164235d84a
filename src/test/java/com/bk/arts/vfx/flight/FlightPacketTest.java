/*
 * Round-trips FlightPacket through its STREAM_CODEC on a Netty buffer. One test encodes a BEAM
 * packet with every field set and checks that each field decodes equal. The other overwrites the
 * first three bytes of an encoded LANDING packet with 99 and expects the decoder to fall back to
 * the last Kind, to School.GLINT and to Tier.MID.
 */
package com.bk.arts.vfx.flight;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class FlightPacketTest {
    static final FlightSpec SPEC = new FlightSpec(School.BLOOD, FlightSpec.Tier.HUGE, 1.5F, 2.5F, 0.25F, 300, 3F, 12, 5,
            0.5F, 1.25F, 2F, 1.1F, 9, 4, FlightSpec.Figure.RING, 30F, -15F, 0.75F, true, true, 1.35F);

    static FriendlyByteBuf encoded(FlightPacket packet) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        FlightPacket.STREAM_CODEC.encode(buf, packet);
        return buf;
    }

    @Test
    void everyFieldSurvivesTheCodec() {
        FlightPacket sent = new FlightPacket(FlightPacket.Kind.BEAM, SPEC, new Vec3(1.5, 64.25, -3.125),
                new Vec3(0, 0.5, -1), 4242, 0.4F, 3F, -7F);
        FriendlyByteBuf buf = encoded(sent);
        FlightPacket got = FlightPacket.STREAM_CODEC.decode(buf);
        // No bytes left over means decode reads exactly what encode wrote, with no field skipped
        // or left unread.
        assertEquals(0, buf.readableBytes());
        assertEquals(FlightPacket.Kind.BEAM, got.kind);
        assertEquals(SPEC, got.spec);
        assertEquals(sent.at, got.at);
        assertEquals(sent.dir, got.dir);
        assertEquals(4242, got.id);
        assertArrayEquals(sent.f, got.f);
    }

    @Test
    void unknownOrdinalsFromANewerSenderFallBack() {
        FriendlyByteBuf buf = encoded(new FlightPacket(FlightPacket.Kind.LANDING, SPEC, Vec3.ZERO, Vec3.ZERO, 0));
        // The test relies on bytes 0 to 2 holding the kind, school and tier ordinals, one byte
        // each; 99 lies past every one of those enums.
        buf.setByte(0, 99).setByte(1, 99).setByte(2, 99);
        FlightPacket got = FlightPacket.STREAM_CODEC.decode(buf);
        FlightPacket.Kind[] kinds = FlightPacket.Kind.values();
        assertEquals(kinds[kinds.length - 1], got.kind);
        assertEquals(School.GLINT, got.spec.school());
        assertEquals(FlightSpec.Tier.MID, got.spec.tier());
    }
}
