// Stand-in for Minecraft: ParticleProvider, only what the mod calls.
package net.minecraft.client.particle;

public interface ParticleProvider<T> {
}
