// Stand-in for Minecraft: ParticleOptions, only what the mod calls.
package net.minecraft.core.particles;

public class ParticleOptions {
}
