// Stand-in for Minecraft: ParticleRenderType, only what the mod calls.
package net.minecraft.client.particle;

public class ParticleRenderType {
}
