// Stand-in for Minecraft: InventoryMenu, only what the mod calls.
package net.minecraft.world.inventory;

public class InventoryMenu {
}
