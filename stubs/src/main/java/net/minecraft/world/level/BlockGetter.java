// Stand-in for Minecraft: BlockGetter, only what the mod calls.
package net.minecraft.world.level;

public class BlockGetter {
}
