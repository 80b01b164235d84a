// Stand-in for Minecraft: Particle, only what the mod calls.
package net.minecraft.client.particle;

public class Particle {
}
