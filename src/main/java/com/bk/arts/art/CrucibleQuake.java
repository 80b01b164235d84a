/*
 * Runs a server-side ground-quake weapon art. cue plays the startup sounds, a white flash and a
 * dust puff; erupt builds a forward cone, decorates it, fractures the ground along it and damages
 * grounded targets inside it; groundShatter only makes a small fracture. The cone is defined by an
 * origin at the striker's feet, a forward vector and a perpendicular side vector, and strikeCone,
 * spawnScenery and shatterFan all widen it with the same linear formula. Each hit goes through
 * strike, which undoes the hit's effect on the target's invulnerability timer and motion, then
 * through chip for optional poise damage. The spike type, vfx type and poise bridge method are
 * looked up lazily once and cached in static fields, and each step is skipped when its piece is
 * absent.
 */
package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.effect.WeaponDirection;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import yesman.epicfight.api.utils.LevelUtil;
import yesman.epicfight.network.EntityPairingPacketTypes;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.server.SPEntityPairingPacket;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * All state is static, so the cached lookups below are shared by every call for the life of the
 * class.
 */
public final class CrucibleQuake {
    // Depth of the cone in front of the striker.
    private static final double LENGTH = 5.85;
    // The cone widens linearly from the apex half-width to the end half-width.
    private static final double END_HALF_WIDTH = 3.9;
    private static final double APEX_HALF_WIDTH = 2.28;
    // Targets standing this high or more above the floor are airborne and are missed.
    private static final double CLEARS_AT = 0.6;

    /**
     * Applied to the striker's ATTACK_DAMAGE attribute in strike; 1.0 passes the attribute value
     * through unchanged.
     */
    private static final float DAMAGE_MULT = 1.0F;
    /**
     * Handed to the poise bridge in chip as its poise and stance multipliers.
     */
    private static final double POISE_MULT = 1.5;
    private static final double STANCE_MULT = 1.5;

    /**
     * Cached spike entity type; stays null when the id is not registered, and spikeLookupDone
     * keeps the registry from being queried again.
     */
    private static EntityType<?> spikeType;
    private static boolean spikeLookupDone;
    /**
     * Reflective handle to the poise bridge; null when it was not found or after a call to it
     * failed, which turns chip into a no-op for the rest of the class's life.
     */
    private static Method weaponScaled;
    private static boolean poiseResolved;

    private CrucibleQuake() {
    }

    // Startup cue: sounds, a white flash on the caster and a puff of ground debris.
    public static void cue(LivingEntityPatch<?> patch) {
        LivingEntity self = (LivingEntity) patch.getOriginal();
        // On a client level this returns without any effect.
        if (!(self.level() instanceof ServerLevel level)) return;
        Sfx.play(level, self.getX(), self.getY(), self.getZ(), EpicFightSounds.ENDURACNE.get(), self.getSoundSource(), 1.0F, 1.0F);
        Sfx.play(level, self.getX(), self.getY(), self.getZ(), EpicFightSounds.SLAM_LIGHT.get(), SoundSource.BLOCKS, 0.4F, 0.8F);
        // The three ints and the boolean appended after construction are the flash parameters;
        // their write order is the payload's layout.
        SPEntityPairingPacket packet = new SPEntityPairingPacket(self.getId(), EntityPairingPacketTypes.FLASH_WHITE);
        packet.buffer().writeInt(9);
        packet.buffer().writeInt(15);
        packet.buffer().writeInt(1);
        packet.buffer().writeBoolean(true);
        EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(packet, self, new CustomPacketPayload[0]);
        // Debris takes the texture of the block under the feet; over air no particles are sent.
        BlockPos below = self.blockPosition().below();
        BlockState ground = level.getBlockState(below);
        if (!ground.isAir() && !ArtConfig.disableParticles()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground), self.getX(), self.getY() + 0.1, self.getZ(), 24, 0.7, 0.1, 0.7, 0.12);
        }
    }

    // The full eruption: scenery, ground fractures along the cone, then the hit.
    public static void erupt(LivingEntityPatch<?> patch) {
        LivingEntity striker = (LivingEntity) patch.getOriginal();
        if (!(striker.level() instanceof ServerLevel level)) return;
        // side below is forward turned a quarter turn in the horizontal plane, (x, z) to (z, -x):
        // forward (0, 0, 1) gives side (1, 0, 0). Its y is zero, so lateral distances ignore
        // height.
        Vec3 fwd = WeaponDirection.bodyForward(striker);
        Vec3 side = new Vec3(fwd.z, 0.0, -fwd.x);
        // The origin is captured once, so scenery and damage use the same cone even if the striker
        // moves during the calls.
        Vec3 origin = striker.position();
        spawnScenery(level, origin, fwd, side);
        // Three fractures step out along the cone with growing radius; only the first plays a
        // sound, since the other two pass volume 0.
        slamFracture(striker, 1.5, 1.4, 0.2F);
        slamFracture(striker, 3.4, 2.0, 0.0F);
        slamFracture(striker, 5.2, 2.7, 0.0F);
        // Damage comes last, after every visual for the eruption has been spawned.
        strikeCone(level, striker, origin, fwd, side);
    }

    private static void strikeCone(ServerLevel level, LivingEntity striker, Vec3 origin, Vec3 fwd, Vec3 side) {
        // Broad-phase box from the origin to the cone's far end, inflated 4.9 horizontally (wider
        // than the 3.9 end half-width) and 4 vertically; the exact cone test below filters its
        // contents.
        AABB sweep = new AABB(origin, origin.add(fwd.scale(LENGTH))).inflate(4.9, 4.0, 4.9);
        // One source is built and reused for every target, both for the Epic Fight attack-result
        // check and for the damage itself.
        DamageSource source = striker instanceof Player attacker ? level.damageSources().playerAttack(attacker) : level.damageSources().mobAttack(striker);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, sweep)) {
            if (target == striker || target.isDeadOrDying() || !target.attackable()) continue;
            if (target.isAlliedTo(striker)) continue;
            if (target instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
            LivingEntityPatch<?> victim = (LivingEntityPatch<?>) EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
            // Skips targets whose Epic Fight state says this source would deal no damage; entities
            // without a patch skip this check.
            if (victim != null && !victim.getEntityState().attackResult(source).dealtDamage()) continue;
            Vec3 rel = target.position().subtract(origin);
            // Dot product of the horizontal offset with forward gives the distance along the cone
            // axis.
            double forward = rel.x * fwd.x + rel.z * fwd.z;
            double halfBody = target.getBbWidth() * 0.5;
            // A small margin behind the striker still counts as inside the cone.
            if (forward < -0.25 || forward > LENGTH + halfBody) continue;
            // f is the fraction along the cone, clamped so targets slightly behind use the apex
            // width and those past the end use the end width. Example: forward 2.925 gives f 0.5
            // and halfWidth 2.28 + 1.62 * 0.5 = 3.09, plus half the target's width.
            double f = Mth.clamp(forward, 0.0, LENGTH) / LENGTH;
            double halfWidth = APEX_HALF_WIDTH + (END_HALF_WIDTH - APEX_HALF_WIDTH) * f + halfBody;
            // Absolute dot with side is the distance from the axis on either side, so the cone is
            // symmetric.
            double lateral = Math.abs(rel.x * side.x + rel.z * side.z);
            if (lateral > halfWidth) continue;
            // Only targets standing on nearby ground are hit; airborne ones clear the quake.
            double floor = floorYBelow(level, target.getX(), target.getY(), target.getZ(), 3);
            // The floor is searched from the target's feet down at most three blocks; no floor
            // (NaN) counts as airborne. Example: feet at 64.5 over a floor top at 64.0 is 0.5 up
            // and hit; at 64.6 it is 0.6 up and missed.
            if (Double.isNaN(floor) || target.getY() - floor >= CLEARS_AT) continue;
            // Only mob strikers need line of sight; player strikers skip this check.
            if (striker instanceof Mob mob && !mob.getSensing().hasLineOfSight(target)) continue;
            strike(level, striker, target, source);
        }
    }

    private static void strike(ServerLevel level, LivingEntity striker, LivingEntity target, DamageSource source) {
        // Damage is the striker's current attack attribute, so weapon and effect modifiers on that
        // attribute carry into the quake.
        float damage = (float) striker.getAttributeValue(Attributes.ATTACK_DAMAGE) * DAMAGE_MULT;
        // Bypass the invulnerability window for this hit and keep the target's
        // motion as it was, so the quake deals damage without knockback.
        int prevInvul = target.invulnerableTime;
        target.invulnerableTime = 0;
        Vec3 prevDelta = target.getDeltaMovement();
        boolean prevHurtMarked = target.hurtMarked;
        target.hurt(source, damage);
        target.invulnerableTime = prevInvul;
        target.setDeltaMovement(prevDelta);
        target.hurtMarked = prevHurtMarked;
        // The poise chip follows every hurt call, whether or not hurt reported that damage was
        // dealt.
        chip(target, striker, POISE_MULT, STANCE_MULT);
    }

    // Poise and stance damage through the optional poise bridge, looked up
    // reflectively once; when it is absent or fails, no poise is dealt.
    private static void chip(LivingEntity target, LivingEntity attacker, double poiseMultiplier, double stanceMultiplier) {
        if (!poiseResolved) {
            poiseResolved = true;
            try {
                // Loaded by name so this class needs the bridge only at run time; any Throwable,
                // such as a missing class or method, leaves weaponScaled null.
                Class<?> api = Class.forName("com.epicfightaddon.api.ExternalHitPoise");
                weaponScaled = api.getMethod("weaponScaled", LivingEntity.class, LivingEntity.class, double.class, double.class);
            } catch (Throwable absent) {
                weaponScaled = null;
            }
        }
        if (weaponScaled == null) return;
        try {
            // Stage the knockdown reaction before the bridge resolves any break.
            StaggerContext.stage(target, attacker, "knockdown", attacker.position());
            // Called with a null receiver, so the bridge method is invoked as a static method.
            weaponScaled.invoke(null, target, attacker, poiseMultiplier, stanceMultiplier);
        } catch (Throwable broken) {
            // poiseResolved stays true, so a failed bridge is not looked up again.
            weaponScaled = null;
            BKWeaponArts.LOGGER.warn("Poise bridge call failed; the quake pays no poise this session.", broken);
        }
    }

    // Sounds, a shockwave ring, a debris fan and rows of deepslate shards across the cone.
    private static void spawnScenery(ServerLevel level, Vec3 origin, Vec3 fwd, Vec3 side) {
        RandomSource random = level.random;
        Sfx.play(level, origin.x, origin.y, origin.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.2F, 1.0F);
        Sfx.play(level, origin.x, origin.y, origin.z, SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.4F, 0.55F);
        // The ring is centred 30% of the way along the cone and grows from 0.5 out to the cone's
        // full length.
        spawnRing(level, origin.add(fwd.scale(LENGTH * 0.3)), 0.5F, (float) LENGTH, 1.8F, DUST_PALE, 11);
        shatterFan(level, origin, fwd, side, random);
        // Rows of shards spread across the cone's width, each row further out,
        // wider, larger and leaning more.
        int rows = 5;
        for (int row = 0; row < rows; row++) {
            // f runs 0.2, 0.4 ... 1.0, so the first row sits 1.17 blocks out and the last at the
            // cone's end.
            double f = (row + 1) / (double) rows;
            double r = LENGTH * f;
            double halfWidth = APEX_HALF_WIDTH + (END_HALF_WIDTH - APEX_HALF_WIDTH) * f;
            // About one shard per 0.9 blocks of full width, at least two. Example: row 0 has
            // halfWidth 2.604, 5.208 / 0.9 rounds to 6 shards; the last row has 3.9, giving 9.
            int count = Math.max(2, (int) Math.round(halfWidth * 2.0 / 0.9));
            for (int i = 0; i < count; i++) {
                // t spreads shards evenly from one edge, -1, to the other, 1.
                double t = count == 1 ? 0.0 : (i / (double) (count - 1)) * 2.0 - 1.0;
                double wobble = (random.nextDouble() - 0.5) * 0.35;
                Vec3 spot = origin.add(fwd.scale(r + wobble)).add(side.scale(t * halfWidth));
                // The floor is searched from half a block above the striker's feet rather than the
                // spot's own height, so a shard lands only where ground lies within about three
                // blocks below that level.
                double y = floorYBelow(level, spot.x, origin.y + 0.5, spot.z, 3);
                if (Double.isNaN(y)) continue;
                float size = (float) ((0.85 + 0.5 * f) * (0.85 + random.nextFloat() * 0.3));
                // Each shard faces away from the origin.
                float facing = (float) Math.toDegrees(Math.atan2(-(spot.x - origin.x), spot.z - origin.z));
                float lean = (float) (10.0 + f * 22.0);
                float tilt = random.nextFloat() * 360.0F;
                float skew = (random.nextFloat() - 0.5F) * 20.0F;
                // Rise grows and hold shrinks with the row: row 0 passes 2 and 10, row 4 passes 6
                // and 6; sink is 6 for all rows.
                spawnShard(level, spot.x, y, spot.z, size, tilt, facing, lean, skew, 2 + row, 10 - row, 6);
            }
            Vec3 rowCentre = origin.add(fwd.scale(r));
            double rowY = floorYBelow(level, rowCentre.x, origin.y + 0.5, rowCentre.z, 3);
            if (!Double.isNaN(rowY) && !ArtConfig.disableParticles()) {
                // Each row also gets eight deepslate particles, spread in proportion to that row's
                // width.
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState()), rowCentre.x, rowY + 0.4, rowCentre.z, 8, halfWidth * 0.45, 0.25, halfWidth * 0.45, 0.08);
            }
        }
    }

    // Spawns an er_animations:spike entity; without that mod only the particles remain.
    private static void spawnShard(ServerLevel level, double x, double y, double z, float size, float tilt, float facing, float lean, float skew, int rise, int hold, int sink) {
        if (!spikeLookupDone) {
            spikeLookupDone = true;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("er_animations", "spike");
            // Lookup runs once; when the id is absent spikeType stays null and every later call
            // returns at once.
            if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) spikeType = BuiltInRegistries.ENTITY_TYPE.get(id);
            else BKWeaponArts.LOGGER.info("er_animations spike entity absent; crucible quake runs particles-only.");
        }
        if (spikeType == null) return;
        Entity shard = spikeType.create(level);
        if (shard == null) return;
        // Overrides only these keys on top of the fresh entity's own saved data, so load keeps all
        // its other defaults.
        CompoundTag tag = shard.saveWithoutId(new CompoundTag());
        tag.putFloat("Size", size);
        tag.putFloat("Tilt", tilt);
        tag.putFloat("Facing", facing);
        tag.putFloat("Lean", lean);
        tag.putFloat("Skew", skew);
        tag.putInt("Rise", rise);
        tag.putInt("Hold", hold);
        tag.putInt("Sink", sink);
        tag.putString("Block", "minecraft:deepslate");
        tag.putBoolean("Slender", false);
        shard.load(tag);
        // Position is set after load so the position stored in the loaded tag does not replace it.
        shard.setPos(x, y, z);
        level.addFreshEntity(shard);
    }

    // Shockwave ring through the er_animations:vfx entity; skipped when that mod is absent.
    private static EntityType<?> vfxType;
    private static boolean vfxLookupDone;
    private static final int DUST_PALE = 0xC8B79A;
    /**
     * Written as the ring's Style value.
     */
    private static final int STYLE_SHOCKWAVE = 0;

    private static void spawnRing(ServerLevel level, Vec3 at, float from, float to, float band, int color, int lifetime) {
        if (!vfxLookupDone) {
            vfxLookupDone = true;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("er_animations", "vfx");
            // Unlike the spike lookup, an absent vfx type is not logged.
            if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) vfxType = BuiltInRegistries.ENTITY_TYPE.get(id);
        }
        if (vfxType == null) return;
        Entity ring = vfxType.create(level);
        if (ring == null) return;
        CompoundTag tag = ring.saveWithoutId(new CompoundTag());
        tag.putInt("Style", STYLE_SHOCKWAVE);
        tag.putInt("Color", color);
        // The same packed colour is written as both Color and ColorTo, so the ring keeps one
        // colour through its life.
        tag.putInt("ColorTo", color);
        tag.putFloat("From", from);
        tag.putFloat("To", to);
        tag.putFloat("Extent", band);
        tag.putInt("Lifetime", lifetime);
        ring.load(tag);
        double y = floorYBelow(level, at.x, at.y + 0.5, at.z, 3);
        // The ring sits just above the floor found under it; with no floor it stays at the given
        // height.
        ring.setPos(at.x, Double.isNaN(y) ? at.y : y + 0.05, at.z);
        level.addFreshEntity(ring);
    }

    private static void shatterFan(ServerLevel level, Vec3 origin, Vec3 fwd, Vec3 side, RandomSource random) {
        // The fan is made only of particles, so it is skipped whole when particles are disabled.
        if (ArtConfig.disableParticles()) return;
        for (int i = 0; i < 22; i++) {
            double f = random.nextDouble();
            // r is uniform between 0.6 blocks and the cone's length; the half-width follows the
            // same linear widening as the cone.
            double r = 0.6 + f * (LENGTH - 0.6);
            double halfWidth = APEX_HALF_WIDTH + (END_HALF_WIDTH - APEX_HALF_WIDTH) * (r / LENGTH);
            // Lateral offset stays within 90% of the half-width at that distance.
            double t = (random.nextDouble() * 2.0 - 1.0) * halfWidth * 0.9;
            Vec3 at = origin.add(fwd.scale(r)).add(side.scale(t));
            double y = floorYBelow(level, at.x, origin.y + 0.5, at.z, 3);
            if (Double.isNaN(y)) continue;
            // The block half a block below the floor top supplies the debris texture; air there
            // skips the point.
            BlockPos under = BlockPos.containing(at.x, y - 0.5, at.z);
            if (level.getBlockState(under).isAir()) continue;
            BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(under));
            // Horizontal unit direction from the origin; the 0.001 lower bound keeps the division
            // finite for a point on the origin.
            double len = Math.max(0.001, Math.sqrt((at.x - origin.x) * (at.x - origin.x) + (at.z - origin.z) * (at.z - origin.z)));
            double dx = (at.x - origin.x) / len;
            double dz = (at.z - origin.z) / len;
            // Count 0 makes the offsets act as a velocity, flinging debris outward and up.
            for (int chip = 0; chip < 3; chip++) {
                level.sendParticles(debris, at.x, y + 0.2, at.z, 0, dx * 0.4 * (0.5 + random.nextDouble()), 0.4 * (0.8 + random.nextDouble()), dz * 0.4 * (0.5 + random.nextDouble()), 1.0);
            }
        }
    }

    // A light ground fracture three blocks in front of the entity.
    public static void groundShatter(LivingEntityPatch<?> patch) {
        // A quieter sound at volume 0.12 accompanies this single fracture.
        slamFracture((LivingEntity) patch.getOriginal(), 3.0, 1.2, 0.12F);
    }

    // Circular slam fracture centred forwardBlocks ahead of the entity at its feet,
    // with a slam sound when volume is positive.
    private static void slamFracture(LivingEntity e, double forwardBlocks, double radius, float volume) {
        Vec3 fwd = WeaponDirection.bodyForward(e);
        // x and z are rounded to whole block coordinates, and y sits half a block below the feet.
        // Example: x 10.3 facing +x with forwardBlocks 3 gives round(13.3) = 13.
        Vec3 pos = new Vec3(Math.round(e.getX() + fwd.x * forwardBlocks), e.getY() - 0.5, Math.round(e.getZ() + fwd.z * forwardBlocks));
        LevelUtil.circleSlamFracture(e, e.level(), pos, radius, true, true, false);
        if (volume > 0.0F) Sfx.play(e.level(), pos.x, pos.y, pos.z, EpicFightSounds.SLAM_LIGHT.get(), SoundSource.BLOCKS, volume, 1.0F);
    }

    // Top of the first solid block at or below the given point, scanning down
    // at most `maxDepth` blocks; NaN when nothing qualified.
    private static double floorYBelow(ServerLevel level, double x, double y, double z, int maxDepth) {
        // The 0.001 nudge keeps a y just under a block top from rounding down a block: 63.9995
        // floors to 64, not 63.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.floor(x), Mth.floor(y + 0.001), Mth.floor(z));
        // Inclusive bound, so maxDepth 3 checks four blocks: the starting block and three below
        // it.
        for (int i = 0; i <= maxDepth; i++) {
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            // Adds the collision shape's top to the block's y, so partial blocks count: a bottom
            // slab at y 63 gives 63.5.
            if (!shape.isEmpty()) return pos.getY() + shape.max(Direction.Axis.Y);
            pos.move(0, -1, 0);
        }
        return Double.NaN;
    }
}
