// Stand-in for Minecraft: SetComponentsFunction, only what the mod calls.
package net.minecraft.world.level.storage.loot.functions;

public class SetComponentsFunction {
}
