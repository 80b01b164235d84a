// Stand-in for Minecraft: TextureManager, the texture registry passed to particle render types (holds nothing).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
