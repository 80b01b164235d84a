// Stand-in for Minecraft: ItemPropertyFunction, only what the mod calls.
package net.minecraft.client.renderer.item;

public class ItemPropertyFunction {
}
