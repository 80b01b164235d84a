// Stand-in for Minecraft: ItemTags, only what the mod calls.
package net.minecraft.tags;

public class ItemTags {
}
