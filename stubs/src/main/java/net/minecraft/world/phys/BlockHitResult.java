// Stand-in for Minecraft: BlockHitResult, only what the mod calls.
package net.minecraft.world.phys;

public class BlockHitResult {
}
