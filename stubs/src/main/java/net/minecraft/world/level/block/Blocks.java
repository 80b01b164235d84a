// Stand-in for Minecraft: Blocks, only what the mod calls.
package net.minecraft.world.level.block;

public class Blocks {
}
