// Stand-in for Minecraft: ParticleTypes, only what the mod calls.
package net.minecraft.core.particles;

public class ParticleTypes {
}
