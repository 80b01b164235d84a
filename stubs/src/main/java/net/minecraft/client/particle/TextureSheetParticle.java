// Stand-in for Minecraft: TextureSheetParticle, only what the mod calls.
package net.minecraft.client.particle;

public class TextureSheetParticle {
}
