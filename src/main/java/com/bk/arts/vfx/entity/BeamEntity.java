package com.bk.arts.vfx.entity;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.effect.AnimationRelease;
import com.bk.arts.vfx.effect.Spectacle;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A sustained beam: one entity per cast. The client draws it with particles while it
 * charges and fires; the server runs the per-tick callback and damages everything inside
 * the corridor between {@link #muzzle()} and the tip at {@link #length()} along
 * {@link #direction()}.
 * <p>
 * Damage is re-applied every {@link #hitEvery} ticks while firing, so the same target can
 * be struck more than once.
 */
public class BeamEntity extends Entity {

    private static final EntityDataAccessor<Byte> STYLE =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.BYTE);

    private static final EntityDataAccessor<Byte> PALETTE =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.BYTE);

    private static final EntityDataAccessor<Float> YAW =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> PITCH =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    /** Degrees of yaw added per tick after release - the beam sweeps instead of sitting. */
    private static final EntityDataAccessor<Float> SWEEP =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> REACH =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    /** Ticks of charge before release. */
    private static final EntityDataAccessor<Integer> CHARGE =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> LIFETIME =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.INT);

    /** Owner entity id, or {@code -1} for an anchored beam with no owner to follow. */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.INT);

    /** Advance speed in blocks/tick; {@code <= 0} fires the full reach at once. */
    private static final EntityDataAccessor<Float> TRAVEL =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    /** Muzzle offset from the owner's chest along the beam's yaw. */
    private static final EntityDataAccessor<Float> MUZZLE_FORWARD =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    /** Muzzle offset below the owner's chest. */
    private static final EntityDataAccessor<Float> MUZZLE_DROP =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.FLOAT);

    private static final double SHAFT_DENSITY = 2.4D;
    private static final int SHAFT_MAX = 90;

    private int age;

    /**
     * Weapon frame captured at spawn and refreshed while following the owner; the
     * {@link #onTick} callback runs inside it.
     */
    private WeaponDirection.Frame releaseFrame;

    /**
     * Pitch given to {@link #heading} beyond the current weapon frame's pitch, kept when
     * the beam re-follows the owner's frame each tick.
     */
    private float weaponPitchOffset;

    /**
     * The release token this beam was born under plus its offset, used on the server to
     * drive the charge clock ({@link AnimationRelease}).
     */
    private AnimationRelease.Token pendingRelease;
    /**
     * The beat tick of the spectacle clock, subtracted from its elapsed ticks before they are
     * compared with the charge.
     */
    private int pendingOffset;

    /** Server-side release latch. */
    private boolean serverReleased;

    /**
     * Firing state, synced. Latched rather than read off {@code age >= charge}, so the
     * client follows the server's release.
     */
    private static final EntityDataAccessor<Boolean> RELEASED =
            SynchedEntityData.defineId(BeamEntity.class, EntityDataSerializers.BOOLEAN);

    /** Server-side only, not synced. */
    private LivingEntity caster;
    private float damage;
    private int hitEvery = 4;
    private Consumer<Vec3> onTick;

    public BeamEntity(EntityType<? extends BeamEntity> type, Level level) {
        super(type, level);
        // The beam takes no part in movement collision.
        this.noPhysics = true;
    }

    // --- Builder ----------------------------------------------------------------------------

    public static BeamEntity of(Level level, Vec3 at, BeamStyle style, SurgePalette palette) {
        BeamEntity beam = new BeamEntity(WAEntities.BEAM.get(), level);
        beam.setPos(at.x, at.y, at.z);
        // The enums are stored by ordinal, so reordering BeamStyle or SurgePalette constants
        // changes what already-set beams show.
        beam.entityData.set(STYLE, (byte) style.ordinal());
        beam.entityData.set(PALETTE, (byte) palette.ordinal());
        return beam;
    }

    /**
     * Headings use the same Minecraft yaw/pitch convention {@link #direction()} decodes,
     * so any caller already holding a look vector can hand it over unconverted.
     */
    public BeamEntity heading(float yawDegrees, float pitchDegrees) {
        this.entityData.set(YAW, yawDegrees);
        this.entityData.set(PITCH, pitchDegrees);
        // Anything beyond the current weapon frame's pitch is this beam's own trim and
        // must survive re-following.
        WeaponDirection.Frame frame = WeaponDirection.current();
        // With no active weapon frame, the whole pitch is treated as the frame's and no trim is
        // kept.
        this.weaponPitchOffset = frame == null ? 0.0F : pitchDegrees - frame.pitch();
        return this;
    }

    /** Yaw drift in degrees per tick, starting once the charge is over. */
    public BeamEntity sweep(float degreesPerTick) {
        this.entityData.set(SWEEP, degreesPerTick);
        return this;
    }

    public BeamEntity width(float blocks) {
        this.entityData.set(WIDTH, blocks);
        return this;
    }

    public BeamEntity reach(float blocks) {
        this.entityData.set(REACH, blocks);
        return this;
    }

    /** Advance speed in blocks/tick; {@code <= 0} fires the whole reach at once. */
    public BeamEntity travel(float blocksPerTick) {
        this.entityData.set(TRAVEL, blocksPerTick);
        return this;
    }

    public BeamEntity charge(int ticks) {
        // A negative charge is clamped to 0, which means the beam fires immediately.
        this.entityData.set(CHARGE, Math.max(0, ticks));
        return this;
    }

    public BeamEntity lifetime(int ticks) {
        this.entityData.set(LIFETIME, Math.max(1, ticks));
        return this;
    }

    public BeamEntity owner(Entity owner) {
        // -1 marks an anchored beam. ownerGone() never treats it as gone, and muzzle() uses the
        // beam's own position.
        this.entityData.set(OWNER, owner == null ? -1 : owner.getId());
        return this;
    }

    /** Where relative to the owner's chest the beam is born: forward along its yaw, and
     * dropped below it. Unused for an anchored beam. */
    public BeamEntity muzzleOffset(float forward, float drop) {
        this.entityData.set(MUZZLE_FORWARD, forward);
        this.entityData.set(MUZZLE_DROP, drop);
        return this;
    }

    /**
     * Sets the muzzle offset so the beam is born at the given world point, projected onto
     * the beam's yaw and kept vertically exact.
     */
    public BeamEntity muzzleAt(Entity owner, Vec3 point) {
        if (owner == null || point == null) {
            return this;
        }
        // The 0.82 chest height must match muzzle(), or the vertical round trip stops being exact.
        Vec3 chest = owner.position().add(0.0D, owner.getEyeHeight() * 0.82D, 0.0D);
        double yaw = Math.toRadians(this.entityData.get(YAW));
        Vec3 toAim = point.subtract(chest);
        // Forward uses the same (-sin, +cos) convention as muzzle(), so the round trip is exact.
        double forward = toAim.x * -Math.sin(yaw) + toAim.z * Math.cos(yaw);
        // Only the part along the yaw is kept, so any sideways offset of the point is lost. The
        // drop is the negated height difference, so muzzle() lands back on point.y.
        return muzzleOffset((float) forward, (float) -toAim.y);
    }

    /**
     * Arms server-side hurt: without caster + damage a beam is light only. The strike is
     * re-applied every {@code every} ticks while firing, ignoring invulnerability frames.
     */
    public BeamEntity hits(LivingEntity caster, float damage, int every) {
        this.caster = caster;
        // Capture the stagger reaction once, when the beam is armed.
        this.getPersistentData().putString("poise_reaction", StaggerContext.capture(caster));
        this.damage = damage;
        // The minimum of 1 keeps the modulo in fireTick away from zero.
        this.hitEvery = Math.max(1, every);
        return this;
    }

    /**
     * A per-tick callback run with the beam's current tip. Runs on the server, and only
     * once the beam is actually firing.
     */
    public BeamEntity onTick(Consumer<Vec3> action) {
        // Re-enter the weapon frame and stagger reaction the beam carries for the duration.
        this.onTick = action == null ? null : point ->
                WeaponDirection.with(releaseFrame,
                        () -> StaggerContext.with(
                                this.getPersistentData().getString("poise_reaction"),
                                () -> {
                                    action.accept(point);
                                    return null;
                                }));
        return this;
    }

    public BeamEntity spawn() {
        // The frame active at spawn is the one the callback runs in until re-aiming replaces it.
        this.releaseFrame = WeaponDirection.current();
        // Without a charge the beam fires from its first tick.
        if (!this.level().isClientSide && getCharge() == 0) {
            this.serverReleased = true;
            this.entityData.set(RELEASED, true);
        }
        // A charged beam follows a release clock: the active spectacle's, or the caster's animation.
        if (!this.level().isClientSide && getCharge() > 0 && caster != null) {
            Spectacle.ReleaseClock materialized = Spectacle.releaseClock();
            this.pendingRelease = materialized == null
                    ? AnimationRelease.capture(caster) : materialized.token();
            // With no spectacle clock, the caster's animation token is used with no offset.
            this.pendingOffset = materialized == null ? 0 : materialized.beatTick();
        }
        // The beam is added last so the first tick and the first sync already see the latched
        // state.
        this.level().addFreshEntity(this);
        return this;
    }

    // --- State ------------------------------------------------------------------------------

    public BeamStyle getStyle() {
        return BeamStyle.byId(this.entityData.get(STYLE));
    }

    public SurgePalette palette() {
        return SurgePalette.byOrdinal(this.entityData.get(PALETTE));
    }

    public float getWidth() {
        return this.entityData.get(WIDTH);
    }

    public float getReach() {
        return this.entityData.get(REACH);
    }

    public int getCharge() {
        return this.entityData.get(CHARGE);
    }

    public int getLifetime() {
        return Math.max(1, this.entityData.get(LIFETIME));
    }

    /** 0 at the instant of release, rising to 1 at the end of the lifetime. */
    public float fireProgress() {
        // For example, with charge 10, lifetime 30 and age 15, this gives 5/20 = 0.25. The max(1,
        // ...) guards a lifetime that is not longer than the charge.
        return (float) (this.age - getCharge()) / Math.max(1, getLifetime() - getCharge());
    }

    public boolean isFiring() {
        return this.entityData.get(RELEASED);
    }

    /**
     * True once the owner the beam was following has died or left the world. A beam with
     * no owner ({@code -1}) never counts as gone.
     */
    private boolean ownerGone() {
        int id = this.entityData.get(OWNER);
        if (id < 0) {
            return false;
        }
        Entity owner = this.level().getEntity(id);
        return owner == null || !owner.isAlive();
    }

    // --- Geometry ---------------------------------------------------------------------------

    /** Where the beam is born - the owner's casting point, in world space. */
    public Vec3 muzzle() {
        int id = this.entityData.get(OWNER);
        if (id >= 0) {
            Entity owner = this.level().getEntity(id);
            // With no owner, or an owner that is dead or missing, the beam burns from its own
            // position.
            if (owner != null && owner.isAlive()) {
                Vec3 at = owner.position();
                double yaw = Math.toRadians(this.entityData.get(YAW));
                // The offset follows the base yaw, so sweeping does not move the muzzle.
                double forward = this.entityData.get(MUZZLE_FORWARD);
                return new Vec3(
                        at.x - Math.sin(yaw) * forward,
                        at.y + owner.getEyeHeight() * 0.82 - this.entityData.get(MUZZLE_DROP),
                        at.z + Math.cos(yaw) * forward);
            }
        }
        return this.position();
    }

    /** The live heading, sweep included. */
    public Vec3 direction() {
        // Sweep only accumulates after the charge. For example, with sweep 2, charge 10 and age
        // 15, 10 degrees are added to the yaw.
        float swept = this.entityData.get(SWEEP) * Math.max(0, this.age - getCharge());
        float yaw = (this.entityData.get(YAW) + swept) * ((float) Math.PI / 180F);
        float pitch = this.entityData.get(PITCH) * ((float) Math.PI / 180F);
        float cosPitch = Mth.cos(pitch);
        return new Vec3(-Mth.sin(yaw) * cosPitch, -Mth.sin(pitch), Mth.cos(yaw) * cosPitch);
    }

    /**
     * How far the beam actually reaches: stops dead against terrain, so a beam fired at a
     * wall burns nothing behind it.
     */
    public double length() {
        Vec3 from = muzzle();
        Vec3 to = from.add(direction().scale(getReach()));
        BlockHitResult clip = this.level().clip(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        double blocked = clip.getType() == HitResult.Type.MISS
                ? getReach() : clip.getLocation().distanceTo(from);
        float travel = this.entityData.get(TRAVEL);
        if (travel <= 0.0F) {
            return blocked;
        }
        // A travelling beam grows from the muzzle once the charge is over.
        return Math.min(blocked, travel * Math.max(0, this.age - getCharge() + 1));
    }

    // --- Tick -------------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // A beam whose owner is gone has no muzzle left to burn from.
        if (!this.level().isClientSide && ownerGone()) {
            this.discard();
            return;
        }

        // While charging, the server pins the age to the release clock.
        if (!this.level().isClientSide && !this.serverReleased && this.pendingRelease != null) {
            // A cancelled release takes the beam down while it is still charging, so it never
            // fires.
            if (this.pendingRelease.cancelled()) {
                this.discard();
                return;
            }
            // The charge clock drives the age instead of the tick count, capped at the charge so
            // release happens on the tick the clock reaches it. For example, with charge 10,
            // elapsed 14 and offset 6, the age is 8.
            int warpTicks = Math.max(0, this.pendingRelease.elapsedTicks() - this.pendingOffset);
            this.age = Math.min(getCharge(), warpTicks);
        }

        if (this.level().isClientSide) {
            // The client's age follows the synced firing state both ways.
            if (!isFiring()) {
                // Until the synced release arrives, the client holds the age below the charge. The
                // charge visuals then never reach full, and sweep and travel stay at zero even if
                // the client runs ahead of the server.
                this.age = Math.min(this.age, Math.max(0, getCharge() - 1));
            } else {
                // Once firing, the age is raised to at least the charge, so fireProgress, sweep
                // and travel all start from zero on the client's first firing tick.
                this.age = Math.max(this.age, getCharge());
            }
        }

        // Until release, the server re-aims the beam along the owner's weapon frame every tick.
        if (!this.level().isClientSide && !this.serverReleased) {
            int id = this.entityData.get(OWNER);
            if (id >= 0) {
                Entity owner = this.level().getEntity(id);
                // An owner that is not a LivingEntity is not re-aimed, and the beam keeps its
                // given heading.
                if (owner instanceof LivingEntity living) {
                    try {
                        WeaponDirection.Frame frame = WeaponDirection.launchFrame(living);
                        this.releaseFrame = frame;
                        this.entityData.set(YAW, frame.yaw());
                        // Keep the pitch offset given to heading() on top of the frame's pitch.
                        this.entityData.set(PITCH, frame.pitch() + this.weaponPitchOffset);
                    } catch (WeaponDirection.Unavailable unavailable) {
                        // If no weapon frame can be resolved, the beam is removed rather than left
                        // aiming along a stale heading.
                        this.discard();
                        return;
                    }
                }
            }
        }

        // Because the server age is pinned to at most the charge, this releases exactly when the
        // clock reaches the charge. Uncharged beams were already latched in spawn().
        if (!this.level().isClientSide && !this.serverReleased && this.age >= getCharge()) {
            this.serverReleased = true;
            // Clearing the token stops the clock from pinning the age, so the age counts freely
            // from here on.
            this.pendingRelease = null;
            this.entityData.set(RELEASED, true);
        }

        if (this.level().isClientSide) {
            if (!ArtConfig.disableParticles()) {
                if (isFiring()) {
                    drawShaft();
                } else {
                    drawCharge();
                }
            }
        } else if (isFiring()) {
            fireTick();
        }

        // The age counts charge ticks too, so the lifetime covers charge and firing together. The
        // beam is removed on the tick the age passes it.
        this.age += 1;
        if (this.age > getLifetime()) {
            this.discard();
        }
    }

    /**
     * Particle clusters at the muzzle and at the tip of the measured length, widening
     * shortly after release.
     */
    private void drawShaft() {
        Vec3 from = muzzle();
        Vec3 dir = direction();
        double len = length();
        float p = fireProgress();
        // The width grows from 45% to full over the first seventh of the firing time. For example,
        // width 0.6 at p = 0 draws 0.27.
        double width = getWidth() * (0.45 + 0.55 * Math.min(1.0, p * 7.0));

        // Grip: a tight knot at the muzzle.
        boolean heavy = getStyle() == BeamStyle.TORRENT;
        cluster(from, width * (heavy ? 1.4 : 1.0), heavy ? 8 : 4);
        // Tip: where the beam bites.
        cluster(from.add(dir.scale(len)), width * (heavy ? 2.2 : 1.5), heavy ? 14 : 8);
    }

    /**
     * Charging: particles drawn inward from a shell toward the muzzle, plus a muzzle
     * cluster that grows as the charge completes.
     */
    private void drawCharge() {
        Vec3 at = muzzle();
        // With no charge, the charge draws as complete. Otherwise c rises from 0 toward 1 and
        // stays below 1 on the client until firing starts.
        float c = getCharge() <= 0 ? 1.0F : (float) this.age / getCharge();
        // The shell radius goes from 7 widths at the start of the charge down to 3 widths at its
        // end.
        double shell = getWidth() * (7.0 - 4.0 * c); // shrinks as the charge completes
        SimpleParticleType bead = palette().particle();

        // The inward stream: born on a shell, moving toward the muzzle.
        for (int i = 0; i < 14; i++) {
            double theta = this.random.nextDouble() * Math.PI * 2.0;
            double y = this.random.nextDouble() * 2.0 - 1.0;
            // A uniform y together with a uniform angle spreads the directions evenly over the
            // sphere.
            double ring = Math.sqrt(1.0 - y * y);
            Vec3 dir = new Vec3(Math.cos(theta) * ring, y, Math.sin(theta) * ring);
            Vec3 p = at.add(dir.scale(shell));
            // Each bead's velocity is a quarter of its offset, so it heads toward the muzzle.
            Vec3 inward = at.subtract(p).scale(0.25);
            this.level().addParticle(bead, p.x, p.y, p.z, inward.x, inward.y, inward.z);
        }
        cluster(at, getWidth() * (0.6 + 2.2 * c), 10);
    }

    /** A sphere of beads - grip patch and impact knot share this. */
    private void cluster(Vec3 at, double radius, int count) {
        SimpleParticleType bead = palette().particle();
        for (int i = 0; i < count; i++) {
            double theta = this.random.nextDouble() * Math.PI * 2.0;
            double y = this.random.nextDouble() * 2.0 - 1.0;
            double ring = Math.sqrt(1.0 - y * y);
            // Taking the cube root spreads the beads evenly through the sphere's volume rather
            // than bunching them at the centre.
            double r = radius * Math.cbrt(this.random.nextDouble());
            Vec3 p = at.add(new Vec3(Math.cos(theta) * ring, y, Math.sin(theta) * ring).scale(r));
            this.level().addParticle(bead, p.x, p.y, p.z, 0.0, 0.0, 0.0);
        }
    }

    /** Server-only: run the tick callback and deliver the corridor's damage. */
    private void fireTick() {
        // The callback runs even for a beam with no caster.
        Vec3 from = muzzle();
        Vec3 dir = direction();
        double len = length();
        Vec3 to = from.add(dir.scale(len));

        if (this.onTick != null) {
            try {
                this.onTick.accept(to);
            } catch (RuntimeException e) {
                BKWeaponArts.LOGGER.error("beam tick failed", e);
            }
        }
        // The callback above has already run. Only the hurt needs a caster and positive damage.
        if (this.caster == null || this.damage <= 0.0F) {
            return;
        }
        // Strikes land on the release tick and then every hitEvery ticks. For example, with charge
        // 10 and every 4, the strikes come at ages 10, 14, 18 and so on.
        if ((this.age - getCharge()) % this.hitEvery != 0) {
            return;
        }
        // There is a floor of 0.9 blocks. A width of 0.6 gives 0.9 (0.78 is below the floor), and
        // a width of 2 gives 2.6.
        double radius = Math.max(0.9, getWidth() * 1.3);

        // The inflated box is only a coarse first pass. The corridor test below decides the actual
        // hits.
        List<LivingEntity> targets = this.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(from, to).inflate(radius),
                candidate -> candidate != this.caster
                        && candidate.isAlive()
                        && !candidate.isAlliedTo(this.caster));

        // The caster is both the direct and the indirect source of the magic damage.
        DamageSource source =
                this.caster.damageSources().indirectMagic(this.caster, this.caster);
        for (LivingEntity target : targets) {
            // Corridor, not bounding box: only targets near the center line are struck.
            if (distanceToSegment(target.getBoundingBox().getCenter(), from, to) > radius) {
                continue;
            }
            // Clearing the invulnerability window lets each periodic strike land, instead of being
            // absorbed by the previous hit's window.
            target.invulnerableTime = 0;
            // A strike that hurt() rejects gets no poise reaction.
            if (!target.hurt(source, this.damage)) {
                continue;
            }
            VfxPoise.effectHit(target, this.caster, this.damage,
                    this.getPersistentData().getString("poise_reaction"), from);
        }
    }

    private static double distanceToSegment(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double lengthSqr = ab.lengthSqr();
        // A zero-length segment, such as a beam blocked right at the muzzle, would divide by zero
        // below, so it falls back to point distance.
        if (lengthSqr < 1.0E-6) {
            return point.distanceTo(a);
        }
        // t is the projection of the point onto the segment, clamped so that points beyond either
        // end measure to the nearest endpoint.
        double t = Mth.clamp(point.subtract(a).dot(ab) / lengthSqr, 0.0, 1.0);
        return point.distanceTo(a.add(ab.scale(t)));
    }

    // --- Plumbing ---------------------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STYLE, (byte) 0);
        builder.define(PALETTE, (byte) 0);
        builder.define(YAW, 0.0F);
        builder.define(PITCH, 0.0F);
        builder.define(SWEEP, 0.0F);
        builder.define(WIDTH, 0.6F);
        builder.define(REACH, 32.0F);
        builder.define(CHARGE, 0);
        builder.define(RELEASED, false);
        builder.define(LIFETIME, 20);
        builder.define(OWNER, -1);
        builder.define(TRAVEL, 0.0F);
        builder.define(MUZZLE_FORWARD, 0.0F);
        builder.define(MUZZLE_DROP, 0.0F);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /** Renders out to 256 blocks. */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so it is compared against 256 squared.
        return distance < 256.0 * 256.0;
    }
}
