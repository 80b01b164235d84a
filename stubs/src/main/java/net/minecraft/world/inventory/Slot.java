// Stand-in for Minecraft: Slot, only what the mod calls.
package net.minecraft.world.inventory;

public class Slot {
}
