package com.bk.arts.vfx;

import com.bk.arts.compat.MagicParticlesLink;
import com.bk.arts.config.ArtConfig;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;

/**
 * Density-aware particle sends for the server effects. Nothing is sent while particles are
 * disabled in the config; inside {@link #withFactor} every count is thinned by the factor, and
 * the per-player preference is applied by {@link MagicParticlesLink#send}.
 */
public final class VfxDensity {

    /** The thinning factor in force on this thread; 1 sends every particle. */
    private static final ThreadLocal<Double> FACTOR = ThreadLocal.withInitial(() -> 1.0);

    private VfxDensity() {}

    /**
     * {@code sendParticles} with the factor applied. A count of 0 is one directed particle
     * (dx, dy, dz scaled by speed) and is kept with the factor's probability instead.
     */
    public static <T extends ParticleOptions> void send(ServerLevel level, T type,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (ArtConfig.disableParticles()) return;
        double factor = FACTOR.get();
        if (factor < 1.0) {
            if (count == 0) {
                if (level.random.nextDouble() >= factor) return;
            } else {
                // Round the thinned count up or down at random so small sends keep their average.
                double thinned = count * factor;
                count = (int) thinned + (level.random.nextDouble() < thinned - (int) thinned ? 1 : 0);
                if (count <= 0) return;
            }
        }
        MagicParticlesLink.send(level, type, x, y, z, count, dx, dy, dz, speed);
    }

    /** Runs {@code body} with every count scaled by {@code factor}; nested factors multiply. */
    public static void withFactor(double factor, Runnable body) {
        double previous = FACTOR.get();
        FACTOR.set(previous * Math.max(0.0, factor));
        try {
            body.run();
        } finally {
            FACTOR.set(previous);
        }
    }
}
