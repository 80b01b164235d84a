// Stand-in for Minecraft: ItemStack, only what the mod calls.
package net.minecraft.world.item;

public class ItemStack {
}
