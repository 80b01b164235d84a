// Stand-in for Minecraft: ConstantValue, only what the mod calls.
package net.minecraft.world.level.storage.loot.providers.number;

public class ConstantValue {
}
