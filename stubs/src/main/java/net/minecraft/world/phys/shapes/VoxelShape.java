// Stand-in for Minecraft: VoxelShape, only what the mod calls.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
