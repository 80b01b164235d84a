package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A purely cosmetic entity: never picked, collided with or pushed. One entity
 * type renders every {@link VfxStyle}; the per-instance parameters (color,
 * extent, spin) are synced so every client renders the same effect.
 *
 * <p>Unset parameters fall back to defaults (white, radius 0 to 4, 20 ticks),
 * so a call site can name only what it cares about.
 *
 * <pre>{@code
 * VfxEntity.of(level, pos, VfxStyle.SHOCKWAVE)
 *     .color(0xFF4444)
 *     .radius(0, 6)
 *     .lifetime(10)
 *     .spawn();
 * }</pre>
 */
public class VfxEntity extends Entity {

    /**
     * STYLE holds the VfxStyle ordinal, which is both synced and saved. Reordering or inserting
     * enum constants changes which style existing ids and saves refer to.
     */
    private static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COLOR_TO = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> FROM = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TO = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> EXTENT = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SPIN = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> YAW = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ROLL = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> FRAMES = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> INTENSITY = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.FLOAT);

    // Id of the entity this effect follows each tick; -1 when unbound.
    private static final EntityDataAccessor<Integer> FOLLOW = SynchedEntityData.defineId(VfxEntity.class, EntityDataSerializers.INT);

    /**
     * Age is not synced. Each side counts its own ticks from when it has the entity, and the
     * server's count is saved so a reloaded effect resumes.
     */
    private int age;

    /** The followed entity, or null when unbound or not loaded. */
    public Entity followedActor() {
        return level().getEntity(entityData.get(FOLLOW));
    }

    /**
     * Binding is by entity id. FOLLOW is never written to the save, so a reloaded effect is
     * unbound and stays at its saved position.
     */
    public VfxEntity follow(Entity actor) {
        entityData.set(FOLLOW, actor.getId());
        return this;
    }

    /**
     * Client-side particle emission for aftermath styles, called each client
     * tick. A no-op until client code installs a handler.
     */
    private static Consumer<VfxEntity> clientParticleTick = e -> {};

    public static void installClientParticleTick(Consumer<VfxEntity> handler) {
        // A null handler fails here at install time rather than on every client tick of an
        // aftermath style.
        clientParticleTick = Objects.requireNonNull(handler, "handler");
    }

    /**
     * Ground fit measured by whoever spawned the prop: the ground's height
     * under each perimeter slot, and whether ground was found under it.
     * Null means unmeasured.
     */
    public float[] fitHeights;
    public boolean[] fitValid;

    /**
     * How much ground surrounds the footprint, measured by the spawner.
     * Negative means unmeasured.
     */
    public float fitRadius = -1f;

    public VfxEntity(EntityType<? extends VfxEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Spawn position only; finish with {@link #spawn()} after the setters. */
    public static VfxEntity of(Level level, Vec3 at, VfxStyle style) {
        // Setters write synced data before spawn(), so the chosen parameters are already part of
        // the entity's state when it is added.
        VfxEntity e = new VfxEntity(WAEntities.VFX.get(), level);
        e.setPos(at.x, at.y, at.z);
        e.entityData.set(STYLE, style.ordinal());
        return e;
    }

    /** One color for the whole life. */
    public VfxEntity color(int rgb) {
        // COLOR_TO is written too, so the lifetime blend stays flat. Setting only COLOR would
        // blend toward whatever end color was there before, white by default.
        entityData.set(COLOR, rgb);
        entityData.set(COLOR_TO, rgb);
        return this;
    }

    /** Blends {@code from -> to} over the lifetime. */
    public VfxEntity color(int from, int to) {
        entityData.set(COLOR, from);
        entityData.set(COLOR_TO, to);
        return this;
    }

    /** Ground-plane radius from {@code from} to {@code to} over the lifetime. */
    public VfxEntity radius(float from, float to) {
        entityData.set(FROM, from);
        entityData.set(TO, to);
        return this;
    }

    public VfxEntity radius(float fixed) {
        // With equal ends, getRadius returns the same value whatever the easing.
        return radius(fixed, fixed);
    }

    /** Vertical scale for ground-plane effects. */
    public VfxEntity extent(float extent) {
        entityData.set(EXTENT, extent);
        return this;
    }

    /** Continuous in-plane rotation, radians per tick. */
    public VfxEntity spin(float radiansPerTick) {
        entityData.set(SPIN, radiansPerTick);
        return this;
    }

    /**
     * Heading in degrees, in the same convention as {@code Entity#getYRot}:
     * 0 for +z, negative for +x.
     */
    public VfxEntity yaw(float degrees) {
        entityData.set(YAW, degrees);
        return this;
    }

    /** Tilt about the heading axis, degrees. */
    public VfxEntity roll(float degrees) {
        entityData.set(ROLL, degrees);
        return this;
    }

    /**
     * Flipbook cells across the lifetime; the render layer picks one cell's
     * uv band from age/lifetime. 1 (default) renders the texture whole.
     */
    public VfxEntity frames(int frames) {
        // Values below 1 become 1; a zero would divide by zero in getFrameWindow's span.
        entityData.set(FRAMES, Math.max(1, frames));
        return this;
    }

    /** Ticks before the entity discards itself. */
    public VfxEntity lifetime(int ticks) {
        // Values below 1 become 1, keeping getProgress from dividing by zero.
        entityData.set(LIFETIME, Math.max(1, ticks));
        return this;
    }

    /** Per-style strength knob; style-specific. Default 1. */
    public VfxEntity intensity(float intensity) {
        entityData.set(INTENSITY, intensity);
        return this;
    }

    /** Adds the entity to the level. */
    public VfxEntity spawn() {
        level().addFreshEntity(this);
        return this;
    }

    public VfxStyle getStyle() {
        return VfxStyle.byId(entityData.get(STYLE));
    }
    public int getColor() {
        return entityData.get(COLOR);
    }
    public int getColorTo() {
        return entityData.get(COLOR_TO);
    }
    public float getFrom() {
        return entityData.get(FROM);
    }
    public float getTo() {
        return entityData.get(TO);
    }
    public float getExtent() {
        return entityData.get(EXTENT);
    }
    public float getSpin() {
        return entityData.get(SPIN);
    }
    public float getYaw() {
        return entityData.get(YAW);
    }
    public float getRoll() {
        return entityData.get(ROLL);
    }

    public int getFrames() {
        // Clamped again on read so a value below 1 from any path still renders one whole cell.
        return Math.max(1, entityData.get(FRAMES));
    }

    /**
     * The uv band to show for the instance's current flipbook cell, for a
     * texture laid out as a horizontal strip of {@link #getFrames()} cells.
     */
    public float[] getFrameWindow(float partialTicks) {
        int frames = getFrames();
        if (frames <= 1) {
            // This array is shared by every instance; callers must not write into it.
            return FULL_FRAME;
        }
        // Example: 4 frames at progress 0.6 gives cell 2 and band 0.5 to 0.75. At progress 1 the
        // raw cell is 4, which is capped to the last cell, 3.
        int frame = Math.min(frames - 1, (int) (getProgress(partialTicks) * frames));
        float span = 1f / frames;
        return new float[]{frame * span, (frame + 1) * span};
    }

    private static final float[] FULL_FRAME = {0f, 1f};

    public int getLifetime() {
        return Math.max(1, entityData.get(LIFETIME));
    }

    public float getIntensity() {
        return entityData.get(INTENSITY);
    }

    /** Linear 0 -> 1 progress across the lifetime. */
    public float getProgress(float partialTicks) {
        // Age reaches the lifetime on the last tick, and partial ticks carry it past. Example:
        // lifetime 20, age 20, partial 0.5 gives 1.025, which is capped to 1.
        return Math.min(1f, (age + partialTicks) / getLifetime());
    }

    /** Age in ticks at the given point, not capped at the lifetime. */
    public float getAge(float partialTicks) {
        return age + partialTicks;
    }

    /**
     * Current ground radius: eased out (cubic) when growing, eased in (cubic)
     * when shrinking.
     */
    public float getRadius(float partialTicks) {
        float t = getProgress(partialTicks);
        // Both branches give the same radius at the midpoint. From 0 to 6 at t 0.5: eased 0.875,
        // radius 5.25. From 6 to 0: eased 0.125, radius 5.25. Growth jumps out early; shrinking
        // holds wide and collapses late.
        float eased = getTo() < getFrom() ? t * t * t : 1f - (1f - t) * (1f - t) * (1f - t);
        return getFrom() + (getTo() - getFrom()) * eased;
    }

    @Override
    public void tick() {
        super.tick();
        int followed = entityData.get(FOLLOW);
        // Runs wherever the entity ticks, so position and heading track the owner every tick on
        // that side.
        if (followed >= 0) {
            Entity owner = level().getEntity(followed);
            if (owner == null) {
                // Not loaded on this side; keep the effect and wait.
            } else if (!owner.isAlive()) {
                // Returning skips aging and the particle hook for this tick.
                discard();
                return;
            } else {
                // Non-living owners fall back to their plain yaw.
                float bodyYaw = owner instanceof LivingEntity living
                        ? WeaponDirection.bodyYaw(living)
                        : owner.getYRot();
                // Props ride half a block ahead of and a block above the
                // followed entity; the wings anchor at its position.
                net.minecraft.world.phys.Vec3 front = net.minecraft.world.phys.Vec3
                        .directionFromRotation(0f, bodyYaw).scale(0.5);
                // Position is overwritten each tick while bound, so any other movement of this
                // entity is lost.
                setPos(getStyle() == com.bk.arts.vfx.entity.VfxStyle.CRUCIBLE_WINGS
                        ? owner.position() : owner.position().add(front).add(0, 1, 0));
                yaw(bodyYaw);
            }
        }
        // The particle hook runs only on clients and only for styles with aftermath() true.
        if (level().isClientSide && getStyle().aftermath()) {
            clientParticleTick.accept(this);
        }
        // Age is incremented before the check. With lifetime 20 the entity is discarded on its
        // 21st tick, one tick after progress first reaches 1.
        if (++age > getLifetime()) {
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STYLE, 0);
        // -1 marks the effect as unbound. The other defaults are the fallbacks described on the
        // class.
        builder.define(FOLLOW, -1);
        builder.define(COLOR, 0xFFFFFF);
        builder.define(COLOR_TO, 0xFFFFFF);
        builder.define(FROM, 0f);
        builder.define(TO, 4f);
        builder.define(EXTENT, 1f);
        builder.define(SPIN, 0f);
        builder.define(YAW, 0f);
        builder.define(ROLL, 0f);
        builder.define(FRAMES, 1);
        builder.define(LIFETIME, 20);
        builder.define(INTENSITY, 1f);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Keys absent from the tag read as 0; only Frames and Lifetime are clamped back to 1.
        age = tag.getInt("Age");
        entityData.set(STYLE, tag.getInt("Style"));
        entityData.set(COLOR, tag.getInt("Color"));
        entityData.set(COLOR_TO, tag.getInt("ColorTo"));
        entityData.set(FROM, tag.getFloat("From"));
        entityData.set(TO, tag.getFloat("To"));
        entityData.set(EXTENT, tag.getFloat("Extent"));
        entityData.set(SPIN, tag.getFloat("Spin"));
        entityData.set(YAW, tag.getFloat("Yaw"));
        entityData.set(ROLL, tag.getFloat("Roll"));
        entityData.set(FRAMES, Math.max(1, tag.getInt("Frames")));
        entityData.set(LIFETIME, Math.max(1, tag.getInt("Lifetime")));
        entityData.set(INTENSITY, tag.getFloat("Intensity"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        // Writes the raw id rather than getStyle(), so an out-of-range id round-trips unchanged
        // instead of becoming SHOCKWAVE.
        tag.putInt("Style", entityData.get(STYLE));
        tag.putInt("Color", getColor());
        tag.putInt("ColorTo", getColorTo());
        tag.putFloat("From", getFrom());
        tag.putFloat("To", getTo());
        tag.putFloat("Extent", getExtent());
        tag.putFloat("Spin", getSpin());
        tag.putFloat("Yaw", getYaw());
        tag.putFloat("Roll", getRoll());
        tag.putInt("Frames", getFrames());
        tag.putInt("Lifetime", getLifetime());
        tag.putFloat("Intensity", getIntensity());
    }

    public boolean shouldRenderAtSqrDistance(double dist) {
        // The argument is a squared distance, so this renders within 128 blocks.
        return dist < 128 * 128;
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
}
