// Stand-in for Minecraft: WrittenBookContent, only what the mod calls.
package net.minecraft.world.item.component;

public class WrittenBookContent {
}
