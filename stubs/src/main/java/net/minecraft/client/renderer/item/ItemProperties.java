// Stand-in for Minecraft: ItemProperties, only what the mod calls.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
