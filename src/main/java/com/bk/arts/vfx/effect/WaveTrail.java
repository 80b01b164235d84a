/*
 * Maps each blade-wave element to the particle its trail emits and the block used for its
 * ground-crawl spike, plus an optional burst of extra particles at the spike launch point. Callers
 * read particle() and block() for the visuals, call dress() where the spike starts, and use
 * spikeId() as the spike's string id; of the constants shown, only WIND's dress emits anything.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.VfxDensity;
import com.bk.arts.vfx.registry.VfxParticles;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The element-coloured blade-wave particle and its ground-crawl spike block. */
public enum WaveTrail {
    FIRE(VfxParticles.TRAIL_FIRE, Blocks.DEEPSLATE) {
        @Override public void dress(ServerLevel level, Vec3 at) {}
    },
    FROST(VfxParticles.TRAIL_FROST, Blocks.PACKED_ICE) {
        @Override public void dress(ServerLevel level, Vec3 at) {}

        // FROST alone replaces the registry-derived id of packed ice with this fixed id.
        @Override public String spikeId() { return "bks_weapon_arts:ice_spike"; }
    },
    ENDER(VfxParticles.TRAIL_ENDER, Blocks.OBSIDIAN) {
        @Override public void dress(ServerLevel level, Vec3 at) {}
    },
    /** Reuses the ender trail particle with an amethyst spike. */
    CRYSTAL(VfxParticles.TRAIL_ENDER, Blocks.AMETHYST_BLOCK) {
        @Override public void dress(ServerLevel level, Vec3 at) {}
    },
    /** Cloud puffs plus occasional white-ash flecks riding the ground crawl. */
    WIND(VfxParticles.TRAIL_WIND, Blocks.DEEPSLATE) {
        @Override public void dress(ServerLevel level, Vec3 at) {
            VfxDensity.send(level, ParticleTypes.CLOUD, at.x, at.y, at.z, 2, 0.4, 0.15, 0.4, 0.03);
            // nextInt(3) yields 0, 1 or 2, so the ash flecks appear on about one call in three.
            if (level.random.nextInt(3) == 0) {
                VfxDensity.send(level, ParticleTypes.WHITE_ASH, at.x, at.y + 0.4, at.z, 2, 0.5, 0.3, 0.5, 0.01);
            }
        }
    },
    SCULK(VfxParticles.TRAIL_SCULK, Blocks.SCULK) {
        @Override public void dress(ServerLevel level, Vec3 at) {}
    };

    /**
     * Kept as a supplier and resolved on every particle() call rather than in the constructor.
     */
    private final Supplier<SimpleParticleType> particle;
    private final Block block;

    WaveTrail(Supplier<SimpleParticleType> particle, Block block) {
        this.particle = particle;
        this.block = block;
    }

    public SimpleParticleType particle() { return particle.get(); }
    public BlockState block()            { return block.defaultBlockState(); }

    /** Per-element flavour at the ground-spike launch point. */
    public abstract void dress(ServerLevel level, Vec3 at);

    /**
     * Derived from the block's registry key, so constants sharing a block, such as FIRE and WIND
     * with deepslate, get the same id.
     */
    public String spikeId() { return BuiltInRegistries.BLOCK.getKey(block).toString(); }
}
