// Stand-in for Minecraft: ParticleOptions, what a particle send names (its type plus any data).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
