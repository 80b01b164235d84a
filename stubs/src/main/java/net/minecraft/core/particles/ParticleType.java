// Stand-in for Minecraft: ParticleType, only what the mod calls.
package net.minecraft.core.particles;

public class ParticleType<T> {
}
