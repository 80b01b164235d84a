// Stand-in for Minecraft: InteractionResultHolder, only what the mod calls.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
