// Stand-in for Minecraft: a block state (one per block here).
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape CUBE = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    // Shape in block-local coordinates: a unit cube for solid blocks, empty otherwise.
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.isSolid() ? CUBE : EMPTY;
    }
}
