// Stand-in for Minecraft: InteractionHand, only what the mod calls.
package net.minecraft.world;

public class InteractionHand {
}
