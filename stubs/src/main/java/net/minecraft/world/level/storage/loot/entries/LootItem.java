// Stand-in for Minecraft: LootItem, only what the mod calls.
package net.minecraft.world.level.storage.loot.entries;

public class LootItem {
}
