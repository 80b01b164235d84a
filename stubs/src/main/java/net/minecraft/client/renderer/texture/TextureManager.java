// Stand-in for Minecraft: TextureManager, only what the mod calls.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
