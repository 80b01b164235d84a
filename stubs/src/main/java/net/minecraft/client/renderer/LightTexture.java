// Stand-in for Minecraft: LightTexture, only what the mod calls.
package net.minecraft.client.renderer;

public class LightTexture {
}
