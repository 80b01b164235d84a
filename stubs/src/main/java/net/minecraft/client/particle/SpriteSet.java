// Stand-in for Minecraft: SpriteSet, only what the mod calls.
package net.minecraft.client.particle;

public class SpriteSet {
}
