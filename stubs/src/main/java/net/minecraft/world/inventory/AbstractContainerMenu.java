// Stand-in for Minecraft: AbstractContainerMenu, only what the mod calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
