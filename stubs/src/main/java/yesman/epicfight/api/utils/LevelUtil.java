// Stand-in for Epic Fight: LevelUtil, ground effects in a level.
package yesman.epicfight.api.utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LevelUtil {
    private LevelUtil() {
    }

    /**
     * Fractures the ground in a circle: the solid blocks under air at the centre's height, one block of
     * particles each when asked; hurts the living entities standing in the circle when asked.
     * Returns whether any block was fractured.
     */
    public static boolean circleSlamFracture(LivingEntity caster, Level level, Vec3 center, double radius,
                                             boolean blockParticles, boolean fractureBlocks, boolean hurtEntities) {
        List<BlockPos> fractured = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.containing(center.x, center.y, center.z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                BlockPos pos = origin.offset(dx, 0, dz);
                if (!level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()) fractured.add(pos);
            }
        }
        // This stub only sends particles and changes no block, unlike Epic Fight, which turns the
        // picked blocks into fractured blocks.
        if (blockParticles && fractureBlocks && level instanceof ServerLevel server) {
            for (BlockPos pos : fractured) {
                BlockState state = server.getBlockState(pos);
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                        pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D, 4, 0.3D, 0.1D, 0.3D, 0.1D);
            }
        }
        if (hurtEntities && !level.isClientSide) {
            AttributeInstance attack = caster.getAttribute(Attributes.ATTACK_DAMAGE);
            float damage = attack == null ? 1.0F : (float) attack.getValue();
            DamageSource source = caster instanceof Player player ? level.damageSources().playerAttack(player) : level.damageSources().mobAttack(caster);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius, 1.0D, radius))) {
                if (target != caster && target.position().distanceTo(center) <= radius + target.getBbWidth() * 0.5D) target.hurt(source, damage);
            }
        }
        return !fractured.isEmpty();
    }
}
