// Stand-in for Minecraft: which hand holds an item.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
