package com.bk.arts.vfx.entity;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.effect.Bursts;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.flight.Flight;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.MarbleDraw;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A {@link SurgeShape surge} travelling along its heading: it draws its arc as particles, can carry a
 * flight body, and cuts the living entities along its path.
 */
public class SurgeEntity extends Projectile {

    public SurgeEntity(EntityType<? extends SurgeEntity> type, Level level) {
        super(type, level);
        // isNoGravity also always returns true; tick moves the surge itself through setPos.
        this.noPhysics = true;
    }

    public static SurgeEntity of(Level level, Vec3 at,
                                 SurgeShape shape, SurgePalette palette) {
        SurgeEntity surge = new SurgeEntity(WAEntities.SURGE.get(), level);
        surge.setPos(at.x, at.y, at.z);
        // Shape and palette travel as byte ordinals and are read back through byOrdinal.
        surge.entityData.set(SHAPE, (byte) shape.ordinal());
        surge.entityData.set(PALETTE, (byte) palette.ordinal());
        return surge;
    }

    /** Loose it along a direction (normalised for you) at {@code speed} blocks/tick. */
    public SurgeEntity heading(Vec3 direction, float speed) {
        setDeltaMovement(direction.normalize().scale(speed));
        return this;
    }

    /** Loose it along a look-style yaw/pitch (degrees) at {@code speed} blocks/tick. */
    public SurgeEntity heading(float yawDegrees, float pitchDegrees, float speed) {
        float yaw = yawDegrees * Mth.DEG_TO_RAD;
        float pitch = pitchDegrees * Mth.DEG_TO_RAD;
        float cosPitch = Mth.cos(pitch);
        // This follows Minecraft's look convention: yaw 0 points along +z, yaw 90 along -x, and
        // positive pitch points down.
        return heading(new Vec3(-Mth.sin(yaw) * cosPitch, -Mth.sin(pitch), Mth.cos(yaw) * cosPitch), speed);
    }

    /** Start and end radius of the arc — the surge grows or shrinks as it travels. */
    public SurgeEntity radius(float from, float to) {
        this.entityData.set(R_FROM, from);
        this.entityData.set(R_TO, to);
        return this;
    }

    public SurgeEntity span(float radians) {
        this.entityData.set(SPAN, radians);
        return this;
    }

    public SurgeEntity vertical() {
        this.entityData.set(VERTICAL, (byte) 1);
        return this;
    }

    /** Turn the arc's plane {@code degrees} about the travel direction. */
    public SurgeEntity roll(float degrees) {
        this.entityData.set(ROLL, degrees);
        return this;
    }

    public SurgeEntity spin(float degreesPerTick) {
        this.entityData.set(SPIN, degreesPerTick);
        return this;
    }

    /** Give the surge a tinted body whose size runs from {@code from} to {@code to} over its life. */
    public SurgeEntity body(SurgeBody body, int tint, float from, float to) {
        this.entityData.set(BODY, (byte) body.ordinal());
        this.entityData.set(COLOR, tint);
        this.entityData.set(BODY_FROM, from);
        this.entityData.set(BODY_TO, to);
        return this;
    }

    /** Give the surge a tinted body of a fixed size. */
    public SurgeEntity body(SurgeBody body, int tint, float size) {
        return body(body, tint, size, size);
    }

    /** Make the surge a flight body built from a {@link FlightSpec} recipe. Overwrites the impact
     *  radius so contact tracks the body length. */
    public SurgeEntity flight(FlightSpec spec) {
        this.entityData.set(BODY, (byte) SurgeBody.MARBLE.ordinal());
        this.entityData.set(COLOR, spec.school().stops[4]);
        this.entityData.set(BODY_FROM, spec.bodyL());
        this.entityData.set(BODY_TO, spec.bodyL());
        // The contact radius follows the body length and replaces any earlier radius(). For
        // example, bodyL 2 gives 0.9 for a blade and 0.76 otherwise; bodyL 0.5 falls to the
        // floors, 0.4 and 0.3.
        float hit = spec.isBlade() ? Math.max(0.4f, spec.bodyL() * 0.45f) : Math.max(0.3f, spec.bodyL() * 0.32f + 0.12f);
        this.entityData.set(R_FROM, hit);
        this.entityData.set(R_TO, hit);
        this.entityData.set(FLIGHT_SCHOOL, (byte) spec.school().ordinal());
        this.entityData.set(FLIGHT_TIER, (byte) spec.tier().ordinal());
        this.entityData.set(FLIGHT_L, spec.L());
        this.entityData.set(FLIGHT_RW, spec.rw());
        this.entityData.set(FLIGHT_RIBBON, spec.ribbon());
        this.entityData.set(FLIGHT_TRAIL, spec.trail());
        this.entityData.set(FLIGHT_FIGURE, (byte) spec.figure().ordinal());
        this.entityData.set(FLIGHT_TILT, spec.tilt());
        this.entityData.set(FLIGHT_ROLL, spec.roll());
        this.entityData.set(FLIGHT_SX, spec.sx());
        // Bit 0 is the streak and bit 1 is fxFire. flightSpec and flightStreak decode the same
        // bits.
        this.entityData.set(FLIGHT_STREAK, (byte) ((spec.streak() ? 1 : 0) | (spec.fxFire() ? 2 : 0)));
        this.entityData.set(FLIGHT_SIZE, spec.size());
        return this;
    }

    /** Layer a sway on the flight path (only the parts set non-zero apply). The cut collides against
     *  the swayed position; the offset is computed from age alone, so server and client agree. */
    public SurgeEntity sway(float orbit, float wobble, float slither, float lob, int fly, int phase) {
        this.entityData.set(SWAY_ORBIT, orbit);
        this.entityData.set(SWAY_WOBBLE, wobble);
        this.entityData.set(SWAY_SLITHER, slither);
        this.entityData.set(SWAY_LOB, lob);
        // Kept at 1 or more so the lob never divides by zero.
        this.entityData.set(SWAY_FLY, Math.max(1, fly));
        this.entityData.set(SWAY_PHASE, phase);
        return this;
    }

    /** The sway displacement at age {@code t} (ticks), built in a basis perpendicular to the travel
     *  direction. Pure analytic — no stored history. Returns ZERO for an un-swayed surge. */
    private Vec3 swayAt(int t) {
        float orbit = this.entityData.get(SWAY_ORBIT), wobble = this.entityData.get(SWAY_WOBBLE);
        float slither = this.entityData.get(SWAY_SLITHER), lob = this.entityData.get(SWAY_LOB);
        // Return the ZERO constant itself, not a new zero vector, because tick compares against it
        // by reference.
        if (orbit == 0f && wobble == 0f && slither == 0f && lob == 0f) return Vec3.ZERO;
        int k = this.entityData.get(SWAY_PHASE);
        Vec3 d = getDeltaMovement();
        // Fall back to +x when the surge is standing still. When travel is near vertical, take z
        // as the reference so the cross product below stays non-zero.
        Vec3 ex = d.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : d.normalize();
        Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
        Vec3 ez = ex.cross(up).normalize();
        Vec3 ey = ez.cross(ex);
        Vec3 off = Vec3.ZERO;
        if (orbit != 0f) {
            // The angle advances 0.18 rad per tick, about one turn every 35 ticks. Each step of
            // phase adds half a turn, so phases 0 and 1 start on opposite sides.
            double a = t * 0.18 + k * Math.PI;
            off = off.add(ey.scale(Math.sin(a) * orbit)).add(ez.scale(Math.cos(a) * orbit));
        }
        if (wobble != 0f) {
            off = off.add(ey.scale(Math.sin(t * 0.31 + k * 2.1) * wobble))
                     .add(ez.scale(Math.cos(t * 0.23 + k * 1.3) * wobble));
        }
        if (slither != 0f) { // lateral S-weave with a small vertical bob
            // The side vector is horizontal. For travel straight up or down it stays zero, and
            // only the bob applies.
            Vec3 side = new Vec3(-ex.z, 0, ex.x);
            if (side.lengthSqr() > 1e-8) side = side.normalize();
            off = off.add(0, 0.04 * Math.abs(Math.sin(t * 0.5)), 0).add(side.scale(Math.sin(t * 0.28 + k) * slither));
        }
        if (lob != 0f) {
            // tau is clamped to 0..1, so the lift peaks at lob when t is half of SWAY_FLY (15 of
            // the default 30) and is zero from SWAY_FLY on.
            double tau = Math.max(0, Math.min(1, (double) t / this.entityData.get(SWAY_FLY)));
            off = off.add(0, 4 * lob * tau * (1 - tau), 0); // parabolic lift over the flight
        }
        return off;
    }

    /** Add up to eight satellites around the leader; they are only drawn, the cut stays with the leader. */
    public SurgeEntity satellites(int n) {
        // Clamped to 0..8 before it is narrowed to a byte.
        this.entityData.set(FLIGHT_SATS, (byte) Math.max(0, Math.min(8, n)));
        return this;
    }

    /** Satellites orbiting the leader at {@code radius}, with {@code size} and {@code spin}. */
    public SurgeEntity satellites(int n, float radius, float size, float spin) {
        satellites(n); this.entityData.set(SAT_R, radius); this.entityData.set(SAT_L, size); this.entityData.set(SAT_SPIN, spin);
        return this;
    }
    public int satelliteCount()    { return this.entityData.get(FLIGHT_SATS); }
    public float satelliteRadius() { return this.entityData.get(SAT_R); }
    public float satelliteSize()   { return this.entityData.get(SAT_L); }
    public float satelliteSpin()   { return this.entityData.get(SAT_SPIN); }

    /** The sway phase offset. */
    public int swayPhase() { return this.entityData.get(SWAY_PHASE); }

    /** The flight body's roll. */
    public float flightRoll() { return this.entityData.get(FLIGHT_ROLL); }
    public float flightSx()   { return this.entityData.get(FLIGHT_SX); }
    /** Whether the flight body draws a streak. */
    public boolean flightStreak() { return (this.entityData.get(FLIGHT_STREAK) & 1) != 0; }
    /** Rebuild the flight recipe from the synced data; the parts that are not synced take defaults. */
    public FlightSpec flightSpec() {
        // The arguments are positional and must follow FlightSpec's constructor order. BODY_FROM
        // carries bodyL, and the literal values fill the parts that flight() never syncs.
        return new FlightSpec(School.byOrdinal(this.entityData.get(FLIGHT_SCHOOL)),
            FlightSpec.Tier.byOrdinal(this.entityData.get(FLIGHT_TIER)), this.entityData.get(FLIGHT_L),
            this.entityData.get(BODY_FROM), this.entityData.get(FLIGHT_RW), this.entityData.get(FLIGHT_RIBBON),
            this.entityData.get(FLIGHT_TRAIL), 0, 0, 1.0f, 0f, 0.0f, 1f, 0, 0,
            FlightSpec.Figure.byOrdinal(this.entityData.get(FLIGHT_FIGURE)), this.entityData.get(FLIGHT_TILT), this.entityData.get(FLIGHT_ROLL),
            this.entityData.get(FLIGHT_SX), (this.entityData.get(FLIGHT_STREAK) & 1) != 0, (this.entityData.get(FLIGHT_STREAK) & 2) != 0, this.entityData.get(FLIGHT_SIZE));
    }
    /** Client: the leader's recent positions (newest first, oldest last) for drawing the trail. */
    public List<Vec3> flightHist() { return new ArrayList<>(flightHist); }
    public int flightTick() { return flightTick; }

    /** Client-side driver: advance the body's position history and tick, then draw the trail and
     *  any satellites. */
    private void flightClientTick() {
        FlightSpec sp = flightSpec();
        // This runs before tick sets the new position, so the newest entry is where the surge
        // starts this tick.
        flightHist.addFirst(this.position());
        while (flightHist.size() > sp.ribbon() + 1) flightHist.removeLast();
        flightTick++;
        Vec3 d = getDeltaMovement();
        Flight.trail(sp, flightHist(), d.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : d.normalize(), d, false, flightTick, this.getId());
        int sats = this.entityData.get(FLIGHT_SATS);
        if (sats > 0) {
            Flight.satellites(sp, this.position(), d.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : d.normalize(), d, flightTick, sats,
                satelliteSize(), satelliteRadius(), satelliteSpin());
        }
    }

    /** Keep the surge on the ground: each tick it snaps onto the surface below it. */
    public SurgeEntity grounded() {
        this.entityData.set(GROUNDED, (byte) 1);
        return this;
    }

    /** How many ticks the arc lives for. */
    public SurgeEntity lifetime(int ticks) {
        // At least one tick; lifeTicks clamps again on read.
        this.entityData.set(LIFETIME, Math.max(1, ticks));
        return this;
    }

    /** Make the surge damaging: every entity its body sweeps takes {@code damage}, once each.
     *  The caster's poise reaction is captured now and applied on each hit. */
    public SurgeEntity hits(LivingEntity caster, float damage) {
        setOwner(caster);
        // The reaction is kept as a string in persistent data and read back by each cut and
        // callback.
        getPersistentData().putString("poise_reaction", StaggerContext.capture(caster));
        this.damage = damage;
        return this;
    }

    /** End the surge on its first contact instead of piercing through the line. */
    public SurgeEntity stopOnHit() {
        this.pierce = false;
        return this;
    }

    /** Run once where the surge ends — on a block, on a cut that didn't pierce, or at its head when
     *  its life runs out. */
    public SurgeEntity onImpact(Consumer<Vec3> action) {
        // The lambda reads releaseFrame and the poise reaction when it runs, not when it is set,
        // so calling this before or after spawn() gives the same result. A null action clears any
        // earlier callback.
        this.onImpact = (action == null) ? null : point -> WeaponDirection.with(releaseFrame,
                () -> StaggerContext.with(getPersistentData().getString("poise_reaction"),
                        () -> { action.accept(point); return null; }));
        return this;
    }

    /** Run on every server flight tick, with the position the surge moves to that tick. */
    public SurgeEntity onTravel(Consumer<Vec3> action) {
        this.onTravel = (action == null) ? null : point -> WeaponDirection.with(releaseFrame,
                () -> StaggerContext.with(getPersistentData().getString("poise_reaction"),
                        () -> { action.accept(point); return null; }));
        return this;
    }

    public SurgeEntity spawn() {
        // Capture the weapon frame in force at release, so the callbacks resolve against it
        // whenever they run.
        this.releaseFrame = WeaponDirection.current();
        level().addFreshEntity(this);
        return this;
    }

    public SurgeShape shape() {
        return SurgeShape.byOrdinal(this.entityData.get(SHAPE));
    }

    public SurgePalette palette() {
        return SurgePalette.byOrdinal(this.entityData.get(PALETTE));
    }

    public boolean isVertical() {
        return this.entityData.get(VERTICAL) != 0;
    }

    public boolean isGrounded() {
        return this.entityData.get(GROUNDED) != 0;
    }

    public int lifeTicks() {
        return Math.max(1, this.entityData.get(LIFETIME));
    }

    /** 0 at spawn → 1 at the final tick — drives the size-over-time curve. */
    public float lifeFraction() {
        // This reaches 1 when age equals lifeTicks, the last tick the surge moves.
        return Math.min(1.0f, (float) this.age / lifeTicks());
    }

    /** Sub-tick life fraction for rendering, so a resized surge doesn't stutter at tick rate. */
    public float lifeFraction(float partialTick) {
        // This is the same curve as lifeFraction(), plus the partial tick, and is also capped at
        // 1.
        return Math.min(1.0f, (this.age + partialTick) / lifeTicks());
    }

    public SurgeBody body() { return SurgeBody.byOrdinal(this.entityData.get(BODY)); }
    public int tint()       { return this.entityData.get(COLOR); }

    public float bodySize(float partialTick) {
        float t = lifeFraction(partialTick);
        float from = this.entityData.get(BODY_FROM);
        return from + (this.entityData.get(BODY_TO) - from) * t;
    }

    /** Age in ticks, including the partial tick. */
    public float ageWith(float partialTick) { return age + partialTick; }

    /** Where the surge's face is this instant — the centre plus its body's lead, along the line. */
    public Vec3 headPos() {
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() < 1.0e-6) return position();
        return position().add(motion.normalize().scale(shape().lead(radiusNow())));
    }

    /** Where it cuts this instant — grows or shrinks over its life. */
    public float radiusNow() {
        float t = lifeFraction();
        float from = this.entityData.get(R_FROM);
        return from + (this.entityData.get(R_TO) - from) * t;
    }

    @Override
    public void tick() {
        super.tick();
        this.age++;
        // age rises before the check, so the surge moves on ticks 1 through lifeTicks and ends on
        // the next one. Only the server detonates; the client just discards. A surge already spent
        // on a hit is not detonated twice.
        if (this.age > lifeTicks()) {
            if (!level().isClientSide && !spent) detonate(headPos());
            discard();
            return;
        }

        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        Vec3 sway = swayAt(age);
        // Sway is applied as the change since the last tick, so the velocity's drift stays intact
        // and the offsets never pile up. The reference test skips this work only while both values
        // are the shared ZERO constant that swayAt returns for an un-swayed surge.
        if (sway != Vec3.ZERO || swayLast != Vec3.ZERO) {
            to = to.add(sway.subtract(swayLast));
            swayLast = sway;
        }

        if (isGrounded()) {
            // The search starts from the previous height, not the new one. It finds a top face
            // from about two blocks above that height down to ten below; if none is found, the
            // height is left as it is.
            Float floor = surfaceUnder(level(), to.x, from.y, to.z);
            if (floor != null) to = new Vec3(to.x, floor + 0.1, to.z);
        }

        if (level().isClientSide) {
            if (body() == SurgeBody.MARBLE) flightClientTick();            // advance the trail history
            if (!ArtConfig.disableParticles()) drawArc();
        } else if (!spent) {
            Vec3 motion = getDeltaMovement();
            // Collision uses the head, not the centre, so both ends of this tick's segment are
            // shifted by the lead along the heading.
            Vec3 tip = motion.lengthSqr() < 1.0e-6
                ? Vec3.ZERO : motion.normalize().scale(shape().lead(radiusNow()));
            Vec3 headFrom = from.add(tip);
            Vec3 headTo = to.add(tip);
            HitResult block = level().clip(new ClipContext(headFrom, headTo,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (block.getType() != HitResult.Type.MISS) {
                // Back the centre off by the lead so the head rests on the contact point.
                setPos(block.getLocation().subtract(tip));
                detonate(block.getLocation());
                discard();
                return;
            }
            // cutAlong reports true only for entities not cut before. A non-piercing surge
            // therefore ends on its first new victim, at the end of this tick's segment.
            if (cutAlong(headFrom, headTo) && !pierce) {
                detonate(headTo);
                discard();
                return;
            }
            // This runs only on ticks where the surge did not end. A failing callback is logged
            // and the flight continues.
            if (onTravel != null) {
                try {
                    onTravel.accept(to);
                } catch (RuntimeException e) {
                    BKWeaponArts.LOGGER.error("surge trail failed", e);
                }
            }
        }
        // Both sides move the surge themselves with the same rule, including sway and grounding.
        setPos(to.x, to.y, to.z);
    }

    /** Stamp the arc geometry into the world — roll and spin applied as a rotation of the plane. */
    private void drawArc() {
        SurgeShape shape = shape();
        if (shape == SurgeShape.NONE) return;
        Vec3 dir = getDeltaMovement();
        if (dir.lengthSqr() < 1.0e-6) return;
        dir = dir.normalize();

        // Plane basis: the sweep axis lies in x/z, the perpendicular stands up. ROLL turns the
        // plane around the travel direction; SPIN drives it over the surge's life.
        Vec3 side = dir.cross(new Vec3(0, 1, 0));
        // Travel straight up or down gives a zero cross product, so fall back to the x axis.
        if (side.lengthSqr() < 1.0e-6) side = new Vec3(1, 0, 0);
        side = side.normalize();
        Vec3 up = side.cross(dir).normalize();
        // A vertical surge swaps the axes, so the arc sweeps up and down instead of sideways.
        Vec3 sweep = isVertical() ? up : side;   // the axis the f-parameter runs along
        Vec3 perp = isVertical() ? side : up;

        // This is in degrees. For example, ROLL 30 with SPIN 5 gives 80 at age 10.
        float roll = this.entityData.get(ROLL) + this.entityData.get(SPIN) * age;
        if (roll != 0.0f) {
            double c = Math.cos(roll * Mth.DEG_TO_RAD);
            double s = Math.sin(roll * Mth.DEG_TO_RAD);
            Vec3 rolled = sweep.scale(c).add(perp.scale(s));
            perp = perp.scale(c).subtract(sweep.scale(s));
            sweep = rolled;
        }

        double radius = radiusNow();
        double span = this.entityData.get(SPAN);
        // Bead count follows the drawn length, so the density holds as the radius changes.
        int beads = (int) Math.ceil(shape.drawnLength(radius, span) * BEAD_DENSITY);
        beads = Mth.clamp(beads, BEADS_MIN, BEADS_MAX);

        SimpleParticleType bead = palette().particle();
        Vec3 centre = position();
        for (int i = 0; i < beads; i++) {
            // f runs from -1 at the first bead to 1 at the last. The minimum of 24 beads keeps the
            // divisor positive.
            double f = -1.0 + 2.0 * i / (beads - 1);
            Vec3 p = centre.add(shape.beadAt(f, sweep, dir, perp, radius, span));
            level().addParticle(bead, p.x, p.y, p.z, 0, 0, 0);
        }
    }

    private static final double BEAD_DENSITY = 7.0;
    private static final int BEADS_MIN = 24;
    private static final int BEADS_MAX = 190;

    /** Cut every entity the body swept through since the last tick — one hit per life. */
    private boolean cutAlong(Vec3 from, Vec3 to) {
        // With no damage set, the surge never cuts and so never ends on contact.
        if (damage <= 0) return false;
        double r = radiusNow();
        // A flat (horizontal, unrolled) surge reaches up/down only a fraction of its width.
        double flat = this.entityData.get(ROLL) == 0.0f && !isVertical() ? r * 0.55 : r;
        AABB swept = new AABB(from, to).inflate(r, flat, r).inflate(0.2);
        Entity owner = getOwner();
        boolean caught = false;
        for (Entity e : level().getEntities(this, swept, this::canCut)) {
            // The owner is never cut. pierced compares by identity, so each entity is hit at most
            // once per surge.
            if (e == owner || pierced.contains(e)) continue;
            pierced.add(e);
            cut(e, owner);
            caught = true;
        }
        return caught;
    }

    /** Whether this surge has already cut {@code e} this life. */
    public boolean hasCut(Entity e) { return pierced.contains(e); }

    private void cut(Entity e, Entity owner) {
        Vec3 motion = e.getDeltaMovement();
        // Clearing invulnerableTime lets the cut land even right after another hit.
        e.invulnerableTime = 0; // a surge does not respect i-frames
        boolean hurt = owner instanceof LivingEntity living
                ? e.hurt(damageSources().indirectMagic(this, living), damage)
                : e.hurt(damageSources().magic(), damage);
        if (hurt) {
            // Put back the motion from before hurt and clear hurtMarked, so the knockback from
            // hurt is neither kept nor sent to the client.
            e.setDeltaMovement(motion); // the cut deals harm — it does not throw
            e.hurtMarked = false;
            if (owner instanceof LivingEntity lo && e instanceof LivingEntity le) {
                // The poise reaction applies only when both the owner and the target are living.
                VfxPoise.effectHit(le, lo, damage,
                    getPersistentData().getString("poise_reaction"), position());
            }
        }
    }

    private boolean canCut(Entity e) {
        return e.isAlive() && e.isPickable() && e instanceof LivingEntity;
    }

    private boolean spent;
    private Consumer<Vec3> onImpact;
    private Consumer<Vec3> onTravel;
    private WeaponDirection.Frame releaseFrame;

    private void splash(Vec3 at) {
        if (!(level() instanceof ServerLevel server)) return;
        Vec3 travel = getDeltaMovement();
        Bursts.spray(server, at, travel,
            palette().particle(), 14, 0.42, 0.28, 0.0);
    }

    /** The rupture: the burst at the contact point, then the impact callback at the same point. */
    private void detonate(Vec3 at) {
        // spent is set before the splash and the callback, so a detonate reached again from inside
        // the callback, or on a later tick, does nothing.
        if (spent) return;
        spent = true;
        splash(at);
        if (onImpact != null) {
            try {
                onImpact.accept(at);
            } catch (RuntimeException e) {
                BKWeaponArts.LOGGER.error("surge impact failed", e);
            }
        }
    }

    public static Float surfaceUnder(BlockGetter level, double x, double y, double z) {
        // This scans 12 cells downward, from floor(y)+1 to floor(y)-10. For example, y = 64.3
        // tests blocks 65 down to 54. It returns the top face of the first cell with a collision
        // shape, or null when there is none.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(
            Mth.floor(x), Mth.floor(y + 2), Mth.floor(z));
        for (int drop = 0; drop < 12; drop++) {
            cursor.move(0, -1, 0);
            if (!level.getBlockState(cursor).getCollisionShape(level, cursor).isEmpty()) {
                return (float) (cursor.getY() + 1.0); // feet sit on the top face
            }
        }
        return null;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SHAPE, (byte) 0);
        builder.define(PALETTE, (byte) 0);
        builder.define(VERTICAL, (byte) 0);
        builder.define(R_FROM, 1.6f);
        builder.define(R_TO, 4.2f);
        builder.define(SPAN, 1.75f);
        builder.define(LIFETIME, 34);
        builder.define(GROUNDED, (byte) 0);
        builder.define(ROLL, 0.0f);
        builder.define(SPIN, 0.0f);
        builder.define(BODY, (byte) 0);
        builder.define(COLOR, 0xFFFFFF);
        builder.define(BODY_FROM, 0.8f);
        builder.define(BODY_TO, 0.8f);
        builder.define(FLIGHT_SCHOOL, (byte) 0);
        builder.define(FLIGHT_TIER, (byte) 1);
        builder.define(FLIGHT_L, 1.0f);
        builder.define(FLIGHT_RW, 0.20f);
        builder.define(FLIGHT_RIBBON, 12);
        builder.define(FLIGHT_TRAIL, 1.0f);
        builder.define(FLIGHT_FIGURE, (byte) 0);
        builder.define(FLIGHT_TILT, 0.0f);
        builder.define(FLIGHT_SATS, (byte) 0);
        builder.define(SAT_R, 0.8f);
        builder.define(SAT_L, 0.5f);
        builder.define(SAT_SPIN, 0.2f);
        builder.define(FLIGHT_ROLL, 0.0f);
        builder.define(FLIGHT_SX, 1.0f);
        builder.define(FLIGHT_STREAK, (byte) 0);
        builder.define(FLIGHT_SIZE, 1.0f);
        builder.define(SWAY_ORBIT, 0f);
        builder.define(SWAY_WOBBLE, 0f);
        builder.define(SWAY_SLITHER, 0f);
        builder.define(SWAY_LOB, 0f);
        builder.define(SWAY_FLY, 30);
        builder.define(SWAY_PHASE, 0);
    }

    /** When a flight body leaves the client level, fade its trail into a ghost instead of popping out. */
    @Override
    public void onClientRemoval() {
        super.onClientRemoval();
        // Only a flight body with a recorded trail leaves a ghost.
        if (body() == SurgeBody.MARBLE && !flightHist.isEmpty()) {
            MarbleDraw.ghost(flightSpec(), flightHist(), position());
        }
    }

    /** Each entity is cut at most once per life (a surge does not saw an enemy apart). */
    @Override protected boolean canHitEntity(Entity target) {
        // This keeps the base projectile hit test from returning an entity this surge has already
        // cut.
        return super.canHitEntity(target) && !pierced.contains(target);
    }

    @Override public boolean isNoGravity() {
        return true;
    }

    @Override public boolean shouldRenderAtSqrDistance(double dist) {
        // Render out to 128 blocks.
        return dist < 16384.0;
    }

    /**
     * Neither method stores anything, so damage, the callbacks, the cut set and the synced
     * settings are not written with the entity.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    private static final EntityDataAccessor<Byte> SHAPE =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> PALETTE =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> VERTICAL =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> R_FROM =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> R_TO =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SPAN =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> LIFETIME =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> GROUNDED =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> ROLL =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SPIN =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> BODY =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> COLOR =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> BODY_FROM =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BODY_TO =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    // The flight body's recipe, synced so the client can rebuild it; the position history is kept
    // locally on the client. Used when BODY == MARBLE.
    private static final EntityDataAccessor<Byte> FLIGHT_SCHOOL =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> FLIGHT_TIER =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> FLIGHT_L =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> FLIGHT_RW =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> FLIGHT_RIBBON =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> FLIGHT_TRAIL =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> FLIGHT_FIGURE =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> FLIGHT_TILT =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    // Orbiting satellites: the cut and client trail belong to the leader; the satellites are only
    // drawn, from the leader's position and velocity (no per-satellite entities). Count 0 = none.
    private static final EntityDataAccessor<Byte> FLIGHT_SATS =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> SAT_R =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SAT_L =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SAT_SPIN =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);

    // Flight body roll, lateral shear, streak/fire flags and size.
    private static final EntityDataAccessor<Float> FLIGHT_ROLL =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> FLIGHT_SX =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> FLIGHT_STREAK =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> FLIGHT_SIZE =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    // The sway: four displacements plus flight length and phase, layered on the flight centre.
    // Computed from age, so the server collision and the client visual agree.
    private static final EntityDataAccessor<Float> SWAY_ORBIT =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SWAY_WOBBLE =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SWAY_SLITHER =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SWAY_LOB =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> SWAY_FLY =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SWAY_PHASE =
        SynchedEntityData.defineId(SurgeEntity.class, EntityDataSerializers.INT);
    /** The last sway offset applied to the position — the delta keeps the inertial drift intact. */
    private Vec3 swayLast = Vec3.ZERO;
    /** Client-local position history for the flight trail (server never reads it). */
    private final ArrayDeque<Vec3> flightHist = new ArrayDeque<>();
    private int flightTick;
    private boolean pierce = true;
    /**
     * Identity, not equals, decides whether an entity was already cut.
     */
    private final Set<Entity> pierced = Collections.newSetFromMap(new IdentityHashMap<>());

    private int age;
    private float damage;
}
