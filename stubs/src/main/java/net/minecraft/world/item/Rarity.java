// Stand-in for Minecraft: Rarity, only what the mod calls.
package net.minecraft.world.item;

public class Rarity {
}
