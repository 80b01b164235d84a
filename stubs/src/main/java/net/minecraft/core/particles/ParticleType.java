// Stand-in for Minecraft: ParticleType, a registered kind of particle.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    // overrideLimiter (draw even past the particle limit) only matters to a renderer; nothing reads it here.
    protected ParticleType(boolean overrideLimiter) {
    }
}
