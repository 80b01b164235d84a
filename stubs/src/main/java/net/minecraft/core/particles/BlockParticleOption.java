// Stand-in for Minecraft: BlockParticleOption, only what the mod calls.
package net.minecraft.core.particles;

public class BlockParticleOption {
}
