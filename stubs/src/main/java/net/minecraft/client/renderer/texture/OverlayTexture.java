// Stand-in for Minecraft: OverlayTexture, only what the mod calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
