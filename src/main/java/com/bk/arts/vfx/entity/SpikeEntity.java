package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.registry.WAEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The earth bursting through the world. A spike is a single surge of stone that erupts from the
 * ground, climbs, holds its height, then sinks back down. It cannot be picked, pushed or collided with;
 * it only shows the eruption.
 *
 * <p>{@code rise} - ticks spent climbing to full height - can be set by a caller to slow the rise down.
 */
public class SpikeEntity extends Entity {

    // how large the spike is
    private static final EntityDataAccessor<Float> SIZE   = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);

    // how far off vertical the spike leans
    private static final EntityDataAccessor<Float> TILT   = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);

    // which way the tilt leans
    private static final EntityDataAccessor<Float> FACING = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);

    // the sideways lean
    private static final EntityDataAccessor<Float> LEAN   = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);

    // how lopsided the spike is
    private static final EntityDataAccessor<Float> SKEW   = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);

    // ticks to reach full height
    private static final EntityDataAccessor<Integer> RISE = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.INT);

    // ticks it holds fully out before retracting
    private static final EntityDataAccessor<Integer> HOLD = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.INT);

    // the block it is made of
    private static final EntityDataAccessor<String> BLOCK = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.STRING);

    // true = a tall narrow blade rather than a squat boulder
    private static final EntityDataAccessor<Boolean> SLENDER = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.BOOLEAN);

    // the block that caps the spike, empty = no cap
    private static final EntityDataAccessor<String> CAP = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.STRING);

    // the block a spike is otherwise made of when none is named
    public static final String DEFAULT_BLOCK = "minecraft:deepslate";

    // ticks taken to sink back under at the end
    private static final EntityDataAccessor<Integer> SINK = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.INT);

    public static final int DEFAULT_RISE = 3;
    public static final int DEFAULT_HOLD = 4;
    public static final int DEFAULT_SINK = 6;

    private int age;

    public SpikeEntity(final EntityType<? extends SpikeEntity> type, final Level level) {
        super(type, level);
        // The spike is placed, never moved, so it skips block collision checks.
        this.noPhysics = true;
    }

    /** Spawns a spike at a foot position, with the lean, height and timing decided by the caller. */
    public SpikeEntity(final Level level, final double x, final double y, final double z, final float size, final float tilt, final float facing, final float lean, final float skew, final int rise, final int hold, final int sink) {
        // Block, cap, slender, needle and buried are not set here; they keep the defaults from
        // defineSynchedData.
        this(WAEntities.SPIKE.get(), level);
        this.setPos(x, y, z);
        this.setSize(size);
        this.setTilt(tilt);
        this.setSkew(skew);
        this.setFacing(facing);
        this.setLean(lean);
        this.setRise(rise);
        this.setHold(hold);
        this.setSink(sink);
    }

    public float getFacing() {
        return this.entityData.get(FACING);
    }

    public void setFacing(final float facing) {
        this.entityData.set(FACING, facing);
    }

    public float getLean() {
        return this.entityData.get(LEAN);
    }

    public void setLean(final float lean) {
        this.entityData.set(LEAN, lean);
    }

    public float getSkew() {
        return this.entityData.get(SKEW);
    }

    public void setSkew(final float skew) {
        this.entityData.set(SKEW, skew);
    }

    public float getSize() {
        return this.entityData.get(SIZE);
    }

    public void setSize(final float size) {
        this.entityData.set(SIZE, size);
    }

    public float getTilt() {
        return this.entityData.get(TILT);
    }

    public void setTilt(final float tilt) {
        this.entityData.set(TILT, tilt);
    }

    public int getRise() {
        // Floored at 1 on read as well as write, so the t / rise division in getEmergence never
        // divides by zero, whatever value the synced data holds.
        return Math.max(1, this.entityData.get(RISE));
    }

    public void setRise(final int rise) {
        this.entityData.set(RISE, Math.max(1, rise));
    }

    public String getBlockId() {
        return this.entityData.get(BLOCK);
    }

    public void setBlockId(final String blockId) {
        // The snow cap is added only if the cap is empty at this moment. A cap set earlier
        // survives, and a cap set later replaces the snow. The check is a plain substring match on
        // the id.
        this.entityData.set(BLOCK, blockId);
        // an ice spike gets a snow cap unless a cap was already set
        if (blockId.contains("ice") && this.getCapBlock().isEmpty()) this.setCapBlock("minecraft:snow");
    }

    /** The block capping the spike, empty for none. */
    public String getCapBlock() {
        return this.entityData.get(CAP);
    }

    public void setCapBlock(final String capId) {
        // null is stored as "", so CAP always holds a string and "" always means no cap.
        this.entityData.set(CAP, capId == null ? "" : capId);
    }

    public boolean isSlender() {
        return this.entityData.get(SLENDER);
    }

    public void setSlender(final boolean slender) {
        this.entityData.set(SLENDER, slender);
    }

    private static final EntityDataAccessor<Boolean> NEEDLE = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.BOOLEAN);

    public boolean isNeedle() {
        return this.entityData.get(NEEDLE);
    }

    private static final EntityDataAccessor<Float> BURIED = SynchedEntityData.defineId(SpikeEntity.class, EntityDataSerializers.FLOAT);

    /** How far the needle's butt sits below the origin - its rooted tail. */
    public float getBuried() {
        return this.entityData.get(BURIED);
    }

    public void setBuried(final float buried) {
        this.entityData.set(BURIED, buried);
    }

    public void setNeedle(final boolean needle) {
        this.entityData.set(NEEDLE, needle);
    }

    // how long it stays fully risen, zero to start sinking the instant it peaks
    public int getHold() {
        // A negative hold is read as zero, so a spike never sinks before it peaks.
        return Math.max(0, this.entityData.get(HOLD));
    }

    public void setHold(final int hold) {
        this.entityData.set(HOLD, Math.max(0, hold));
    }

    public int getSink() {
        // Floored at 1 for the same reason: getEmergence divides by the sink length.
        return Math.max(1, this.entityData.get(SINK));
    }

    public void setSink(final int sink) {
        this.entityData.set(SINK, Math.max(1, sink));
    }

    /** 0..1 how much of its height the spike shows at this instant, following rise, hold, sink. */
    public float getEmergence(final float partialTick) {
        final int rise = this.getRise();
        final int hold = this.getHold();
        // Worked example with the defaults rise 3, hold 4, sink 6: t = 1.5 gives 0.5, t = 5 gives
        // 1, t = 10 gives 1 - 3/6 = 0.5, and t of 13 or more gives 0. partialTick smooths the
        // value between whole ticks.
        final float t = this.age + partialTick;

        // climbing out
        if (t < rise) return t / rise;

        // standing there
        if (t < rise + hold) return 1.0F;

        // sinking back under, floored at zero
        return Math.max(0.0F, 1.0F - (t - rise - hold) / (float) this.getSink());
    }

    @Override
    public void tick() {
        super.tick();
        // age is bumped before the test, so with the defaults (3 + 4 + 6 = 13) the spike lives
        // through age 13, where emergence is already 0, and is discarded on the tick age reaches
        // 14.
        if (++this.age > this.getRise() + this.getHold() + this.getSink()) this.discard();
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        // These defaults hold until a setter or a loaded save overrides them.
        builder.define(SIZE, 1.0F);
        builder.define(TILT, 0.0F);
        builder.define(FACING, 0.0F);
        builder.define(LEAN, 0.0F);
        builder.define(SKEW, 0.0F);
        builder.define(RISE, DEFAULT_RISE);
        builder.define(HOLD, DEFAULT_HOLD);
        builder.define(BLOCK, DEFAULT_BLOCK);
        builder.define(CAP, "");
        builder.define(SINK, DEFAULT_SINK);
        builder.define(SLENDER, false);
        builder.define(NEEDLE, false);
        builder.define(BURIED, 0.34F);
    }

    @Override
    protected void readAdditionalSaveData(final CompoundTag tag) {
        // Age is saved and restored, so a reloaded spike resumes partway through its rise, hold or
        // sink instead of starting over. A missing tag reads as 0.
        this.age = tag.getInt("Age");
        this.setSize(tag.getFloat("Size"));
        this.setTilt(tag.getFloat("Tilt"));
        this.setFacing(tag.getFloat("Facing"));
        this.setLean(tag.getFloat("Lean"));
        this.setSkew(tag.getFloat("Skew"));
        // A missing Rise or Sink tag reads as 0 and is clamped to 1, not to DEFAULT_RISE or
        // DEFAULT_SINK. A missing Size reads as 0.
        this.setRise(tag.getInt("Rise"));
        this.setHold(tag.getInt("Hold"));
        // an empty block reads back as the default, so a spike is never made of nothing
        final String block = tag.getString("Block");
        this.setBlockId(block.isEmpty() ? DEFAULT_BLOCK : block);
        this.setSink(tag.getInt("Sink"));
        this.setSlender(tag.getBoolean("Slender"));
        this.setNeedle(tag.getBoolean("Needle"));
        // Cap is read after Block, so the saved cap replaces any snow cap setBlockId has just
        // added. An empty saved cap leaves an ice spike uncapped.
        this.setCapBlock(tag.getString("Cap"));
        // Only read when present, so a tag without Buried keeps the defined 0.34 instead of
        // collapsing to 0.
        if (tag.contains("Buried")) this.setBuried(tag.getFloat("Buried"));
    }

    @Override
    protected void addAdditionalSaveData(final CompoundTag tag) {
        tag.putInt("Age", this.age);
        tag.putFloat("Size", this.getSize());
        tag.putFloat("Tilt", this.getTilt());
        tag.putFloat("Facing", this.getFacing());
        tag.putFloat("Lean", this.getLean());
        tag.putFloat("Skew", this.getSkew());
        tag.putInt("Rise", this.getRise());
        tag.putInt("Hold", this.getHold());
        tag.putString("Block", this.getBlockId());
        tag.putInt("Sink", this.getSink());
        tag.putBoolean("Slender", this.isSlender());
        tag.putBoolean("Needle", this.isNeedle());
        tag.putString("Cap", this.getCapBlock());
        tag.putFloat("Buried", this.getBuried());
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

    @Override
    public boolean shouldRenderAtSqrDistance(final double distance) {
        // The argument is a squared distance, so this culls beyond 64 blocks.
        return distance < 64.0 * 64.0;
    }
}
