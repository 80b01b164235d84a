// Stand-in for Minecraft: LootItemRandomChanceCondition, only what the mod calls.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemRandomChanceCondition {
}
