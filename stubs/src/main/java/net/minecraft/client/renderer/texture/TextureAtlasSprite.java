// Stand-in for Minecraft: TextureAtlasSprite, only what the mod calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
