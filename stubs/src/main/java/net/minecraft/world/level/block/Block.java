// Stand-in for Minecraft: Block, only what the mod calls.
package net.minecraft.world.level.block;

public class Block {
}
