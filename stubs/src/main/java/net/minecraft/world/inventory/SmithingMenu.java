// Stand-in for Minecraft: SmithingMenu, only what the mod calls.
package net.minecraft.world.inventory;

public class SmithingMenu {
}
