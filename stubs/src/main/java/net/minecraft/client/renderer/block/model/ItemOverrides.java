// Stand-in for Minecraft: ItemOverrides, only what the mod calls.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
}
