// Stand-in for Minecraft: Item, only what the mod calls.
package net.minecraft.world.item;

public class Item {
    public static class Properties {
    }
}
