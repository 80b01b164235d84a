// Stand-in for Minecraft: the player inventory menu; the mod names only its block atlas id.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public class InventoryMenu {
    public static final ResourceLocation BLOCK_ATLAS =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
}
