package com.bk.arts.vfx.flight;

import com.bk.arts.network.ArtNetwork;
import com.bk.arts.vfx.effect.ExplosionSize;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** One server-decided flight-VFX event, sent to the players near its position. */
public final class FlightPacket implements CustomPacketPayload {

    public static final Type<FlightPacket> TYPE = new Type<>(ArtNetwork.id("flight"));
    public static final StreamCodec<FriendlyByteBuf, FlightPacket> STREAM_CODEC =
            StreamCodec.ofMember(FlightPacket::encode, FlightPacket::decode);

    /**
     * Each constant's ordinal is its id on the wire. Add new kinds only at the end, since
     * reordering or inserting changes how packets from an older build are read.
     */
    public enum Kind {
        // float payload meaning noted where not obvious
        LANDING, LANDING_SMALL, LAUNCH, HAND,                  // f = {explosion size level, density} for explosions; HAND f = {mode ...}
        PILLAR,                                                // f = {height}
        EMBERS,                                                // f = {count, spread}
        JET,                                                   // keyed continuous stream (id), f = {length, cone, speed, density, size, scorch}
        JET_AIM,                                               // re-aims keyed jet(s) by id at `to`
        VORTEX,                                                // f = {length, height, radius, speed, density, turn, storm flag}
        SURGE,                                                 // dir = forward, f = {rise, hold, sink, scale, frozen ground flag}
        CHIPS,                                                 // f = {halfWidth, perShard, ranks...}
        JET_END,                                               // finish of a keyed jet (id)
        FIELD,                                                 // f = {type, length, radius, scale, p1, p2, shatter}
        TIDE,                                                  // f = {length, width, speed}
        DISSOLVE,                                              // f = {}
        BEAM,                                                  // keyed continuous beam (id), f = {width}
        BEAM_END,                                              // ends a keyed beam (id)
        SLASH,                                                 // f = {sweep, reach, ticks, rate, scale, single}
        BLIZZARD,                                             // f = {duration, radius, height, density, sound class}
        FIRE_AFTERSLASH,                                      // f = {grip offset xyz, tip offset xyz, delay ticks, active ticks, radius}
        DEATH_WEAPON_TRAIL,                                  // f = grip/tip relative pairs + source time + flames flag
        IGNITION_SEED,
        SOURCE_ART,
    }

    public final Kind kind;
    public final FlightSpec spec;
    public final Vec3 at, dir;
    /** Keyed-stream id (jet/beam packets); 0 otherwise. */
    public final int id;
    /**
     * The array is stored as given and not copied. A caller that passes its own array and keeps
     * changing it changes this packet.
     */
    public final float[] f;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The f array's meaning depends on kind (see the Kind notes), and id is nonzero only for keyed
     * jet and beam packets.
     */
    public FlightPacket(Kind kind, FlightSpec spec, Vec3 at, Vec3 dir, int id, float... f) {
        this.kind = kind; this.spec = spec; this.at = at; this.dir = dir; this.id = id; this.f = f;
    }

    /** Send one packet to the players within 64 blocks of the event's position. */
    public static void send(ServerLevel level, FlightPacket msg) {
        // The 64-block radius is measured from `at`, so players farther away never receive the
        // event.
        ArtNetwork.sendNear(level, msg.at, 64, msg);
    }

    // ---- convenience constructors (server-side call sites) ----

    public static void landing(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, boolean small) {
        send(level, new FlightPacket(small ? Kind.LANDING_SMALL : Kind.LANDING, spec, at, dir, 0));
    }

    /** A spell reaction sized by its {@link ExplosionSize}. */
    public static void explosion(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, ExplosionSize size) {
        explosion(level, spec, at, dir, size, 1);
    }

    public static void explosion(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir,
                                 ExplosionSize size, float density) {
        // Explosions reuse the LANDING kind. They differ from landing() only by carrying {size
        // level, density}, whereas landing() sends an empty f.
        send(level, new FlightPacket(Kind.LANDING, spec, at, dir, 0,
                size.level(), density));
    }

    /** A blizzard around `at`. */
    public static void blizzard(ServerLevel level, FlightSpec spec, Vec3 at,
                                int durationTicks, float radius, float height,
                                int density, int soundClass) {
        // The int arguments are widened to float through the varargs. Ints are exact only up to
        // 16,777,216.
        send(level, new FlightPacket(Kind.BLIZZARD, spec, at, Flight_UP, 0,
                durationTicks, radius, height, density, soundClass));
    }

    /**
     * Resulting f layout: {start xyz, tip xyz, delayTicks, activeTicks, radius}, nine floats. dir
     * holds previousTip relative to previousGrip.
     */
    public static void fireAfterSlash(ServerLevel level,
                                      Vec3 previousGrip, Vec3 previousTip,
                                      Vec3 grip, Vec3 tip,
                                      int delayTicks, int activeTicks, float radius) {
        // Offsets are taken from previousGrip, which travels in full as `at`, so the floats stay
        // small. For example, with previousGrip (10,64,5) and grip (11,64.5,5), start is
        // (1,0.5,0).
        Vec3 start = grip.subtract(previousGrip);
        Vec3 point = tip.subtract(previousGrip);
        send(level, new FlightPacket(Kind.FIRE_AFTERSLASH,
                FlightSpec.fire(FlightSpec.Tier.MID, 1, 0.2f, 0, 0, 0, 0),
                previousGrip, previousTip.subtract(previousGrip), 0,
                (float) start.x, (float) start.y, (float) start.z,
                (float) point.x, (float) point.y, (float) point.z,
                delayTicks, activeTicks, radius));
    }

    public static void deathWeaponTrail(ServerLevel level,
                                        Vec3 grip0, Vec3 tip0,
                                        Vec3 grip1, Vec3 tip1,
                                        float sourceAge, boolean fleeting) {
        // This is the same relative layout as fireAfterSlash, but anchored at grip0. The last two
        // floats are sourceAge and 1 or 0 for fleeting.
        Vec3 start = grip1.subtract(grip0),
                point = tip1.subtract(grip0);
        send(level, new FlightPacket(Kind.DEATH_WEAPON_TRAIL,
                FlightSpec.of(School.DARK, FlightSpec.Tier.MID, 1, 0.2f, 0, 0, 0, 0),
                grip0, tip0.subtract(grip0), 0,
                (float) start.x, (float) start.y, (float) start.z,
                (float) point.x, (float) point.y, (float) point.z,
                sourceAge, fleeting ? 1 : 0));
    }

    /** A cast leaving the hand. */
    public static void launch(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir) {
        send(level, new FlightPacket(Kind.LAUNCH, spec, at, dir, 0));
    }

    /** A cast born in the hand. */
    public static void hand(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir) {
        send(level, new FlightPacket(Kind.HAND, spec, at, dir, 0));
    }

    /** A hand cast with a mode appended (mode flows through the f array). */
    public static void hand(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, int mode) {
        send(level, new FlightPacket(Kind.HAND, spec, at, dir, 0, mode));
    }

    /** A HAND packet in mode 9; the from->to delta flows through the float payload
     *  (no second Vec3 in the wire format). */
    public static void redmanes(ServerLevel level, FlightSpec spec, Vec3 hand, Vec3 hit, Vec3 power) {
        // Mode 9 goes first and the hand-to-hit delta follows, so f = {9, dx, dy, dz}. The dir
        // slot carries `power`, not a direction.
        Vec3 d = hit.subtract(hand);
        send(level, new FlightPacket(Kind.HAND, spec, hand, power, 0, 9f, (float) d.x, (float) d.y, (float) d.z));
    }

    /** A fire pillar rising from `groundAt`. */
    public static void pillar(ServerLevel level, Vec3 groundAt, float height) {
        send(level, new FlightPacket(Kind.PILLAR, FlightSpec.fire(FlightSpec.Tier.MID, 1, 0.2f, 0, 0, 0, 0),
                groundAt, Flight_UP, 0, height));
    }

    /** A rising ember curtain. */
    public static void embers(ServerLevel level, Vec3 center, int heat, float spread) {
        send(level, new FlightPacket(Kind.EMBERS, FlightSpec.fire(FlightSpec.Tier.MID, 1, 0.2f, 0, 0, 0, 0),
                center, Flight_UP, 0, heat, spread));
    }

    /** A keyed continuous jet from `from` toward `end`. */
    public static void jet(ServerLevel level, int id, FlightSpec spec, Vec3 from, Vec3 end,
                           int windTicks, float halfCone, float speed, int density,
                           float size, int scorch) {
        send(level, new FlightPacket(Kind.JET, spec, from, end, id,
                windTicks, halfCone, speed, density, size, scorch));
    }

    /** Re-aims an existing keyed jet. */
    public static void jetAim(ServerLevel level, int id, Vec3 from, Vec3 end) {
        send(level, new FlightPacket(Kind.JET_AIM, FlightSpec.fire(FlightSpec.Tier.MID, 1, 0.2f, 0, 0, 0, 0),
                from, end, id));
    }

    /** A keyed continuous beam from `eye` to `end`. */
    public static void beam(ServerLevel level, int id, FlightSpec spec, Vec3 eye, Vec3 end, float radius) {
        send(level, new FlightPacket(Kind.BEAM, spec, eye, end, id, radius));
    }

    public static void beamEnd(ServerLevel level, int id, Vec3 muzzle) {
        send(level, new FlightPacket(Kind.BEAM_END, FlightSpec.glint(FlightSpec.Tier.MID, 1, 0.2f, 0, 0, 0, 0),
                muzzle, Flight_UP, id));
    }

    public static void jetEnd(ServerLevel level, int id, Vec3 muzzle) {
        send(level, new FlightPacket(Kind.JET_END, FlightSpec.fire(FlightSpec.Tier.MID, 1, 0.2f, 0, 0, 0, 0),
                muzzle, Flight_UP, id));
    }

    /** A vortex at `pit` (storm flag 0). */
    public static void vortex(ServerLevel level, FlightSpec spec, Vec3 pit, Vec3 end,
                              int windTicks, float cloudHeight, float swirlRadius,
                              float drift, int density, float heightScale) {
        send(level, new FlightPacket(Kind.VORTEX, spec, pit, end, 0,
                windTicks, cloudHeight, swirlRadius, drift, density, heightScale, 0));
    }

    /** Storm = the Vortex packet with the storm flag (last float) set to 1. */
    public static void storm(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 end,
                             int windTicks, float cloudBase, float swirlRadius, float drift,
                             int density, float heightScale) {
        // This differs from vortex only in the trailing 1. cloudBase goes into the slot that
        // vortex fills with cloudHeight.
        send(level, new FlightPacket(Kind.VORTEX, spec, at, end, 0,
                windTicks, cloudBase, swirlRadius, drift, density, heightScale, 1));
    }

    /** Straight-up surge at `site` with scale 1. */
    public static void surge(ServerLevel level, FlightSpec spec, Vec3 site,
                             int riseTicks, int holdTicks, int sinkTicks) {
        // The scale defaults to 1. This overload and the forward overload send four floats, while
        // the frozen-ground overload appends a fifth.
        surge(level, spec, site, riseTicks, holdTicks, sinkTicks, 1f);
    }

    public static void surge(ServerLevel level, FlightSpec spec, Vec3 site,
                             int riseTicks, int holdTicks, int sinkTicks, float p) {
        send(level, new FlightPacket(Kind.SURGE, spec, site, Flight_UP, 0,
                riseTicks, holdTicks, sinkTicks, p));
    }

    /** Surge aimed along `forward`. */
    public static void surge(ServerLevel level, FlightSpec spec, Vec3 site, Vec3 forward,
                             int riseTicks, int holdTicks, int sinkTicks, float p) {
        send(level, new FlightPacket(Kind.SURGE, spec, site, forward, 0,
                riseTicks, holdTicks, sinkTicks, p));
    }

    /** Surge aimed along `forward`, with a frozen-ground flag appended. */
    public static void surge(ServerLevel level, FlightSpec spec, Vec3 site, Vec3 forward,
                             int riseTicks, int holdTicks, int sinkTicks, float p, boolean frozenGround) {
        send(level, new FlightPacket(Kind.SURGE, spec, site, forward, 0,
                riseTicks, holdTicks, sinkTicks, p, frozenGround ? 1f : 0f));
    }

    /** Flung chips from `at` along `end`; f = {halfWidth, perShard, rankPct...}. */
    public static void chips(ServerLevel level, Vec3 at, Vec3 end, float halfWidth,
                             float[] rankPct, int perShard) {
        // Layout is {halfWidth, perShard, rankPct...}. With three ranks, f has 5 entries and the
        // ranks start at index 2.
        float[] f = new float[2 + rankPct.length];
        f[0] = halfWidth;
        f[1] = perShard;
        System.arraycopy(rankPct, 0, f, 2, rankPct.length);
        send(level, new FlightPacket(Kind.CHIPS, FlightSpec.fire(FlightSpec.Tier.MID, 1, 0.2f, 0, 0, 0, 0),
                at, end, 0, f));
    }

    /**
     * This is a shared up vector used as dir wherever the effect has no aim. Static initialisation
     * runs before any static method, so its position below its uses doesn't matter.
     */
    private static final Vec3 Flight_UP = new Vec3(0, 1, 0);

    /** One FIELD form: at=aim point, f = subtype, length, radius, depth, freq, sharp, shatter flag. */
    public static void field(ServerLevel level, FlightSpec spec, Vec3 at,
                             int subtype, int length, float radius, float depth,
                             float freq, float sharp, boolean shatter) {
        // The value here equals Flight_UP but is built as a fresh instance. Booleans are sent as 1
        // or 0.
        send(level, new FlightPacket(Kind.FIELD, spec, at, new Vec3(0, 1, 0), 0,
                subtype, length, radius, depth, freq, sharp, shatter ? 1 : 0));
    }

    /** Tide rolling down the lane: at=origin, dir=downrange, f = length, width, speed. */
    public static void tide(ServerLevel level, FlightSpec spec, Vec3 eye, Vec3 along,
                            int length, float width, float travelPerTick) {
        send(level, new FlightPacket(Kind.TIDE, spec, eye, along, 0, length, width, travelPerTick));
    }

    /** A slash around `at` facing `fwd`. */
    public static void slash(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 fwd,
                             float sweep, float reach, int ticks, int rate, float scale,
                             boolean single) {
        send(level, new FlightPacket(Kind.SLASH, spec, at, fwd, 0,
                sweep, reach, ticks, rate, scale,
                single ? 1f : 0f));
    }

    /** The cast dissolving on the hand unfired. */
    public static void dissolve(ServerLevel level, FlightSpec spec, Vec3 from, Vec3 toward) {
        send(level, new FlightPacket(Kind.DISSOLVE, spec, from, toward, 0));
    }

    /**
     * The field order here must match decode exactly. Any added field has to be written and read
     * at the same position.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind.ordinal());
        spec.write(buf);
        buf.writeDouble(at.x).writeDouble(at.y).writeDouble(at.z);
        // The direction is narrowed to float while `at` keeps full double precision. Several kinds
        // put an end point in this field rather than a unit direction.
        buf.writeFloat((float) dir.x).writeFloat((float) dir.y).writeFloat((float) dir.z);
        buf.writeVarInt(id);
        // The float count travels as one byte and decode reads it back with the signed readByte,
        // so only arrays of up to 127 floats round-trip.
        buf.writeByte(f.length);
        for (float v : f) buf.writeFloat(v);
    }

    public static FlightPacket decode(FriendlyByteBuf buf) {
        // The ordinal is clamped so a byte past the end of Kind decodes as the last kind
        // (SOURCE_ART) instead of indexing out of range.
        Kind kind = Kind.values()[Math.min(Kind.values().length - 1, buf.readByte())];
        FlightSpec spec = FlightSpec.read(buf);
        Vec3 at = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 dir = new Vec3(buf.readFloat(), buf.readFloat(), buf.readFloat());
        int id = buf.readVarInt();
        int n = buf.readByte();
        float[] f = new float[n];
        for (int i = 0; i < n; i++) f[i] = buf.readFloat();
        return new FlightPacket(kind, spec, at, dir, id, f);
    }

    public static void handle(FlightPacket msg, IPayloadContext context) {
        // Playback happens only on the client distribution. On any other side the payload is
        // received and ignored.
        if (FMLEnvironment.dist == Dist.CLIENT) FlightClient.play(msg);
    }
}
