// Stand-in for Minecraft: LootPool, only what the mod calls.
package net.minecraft.world.level.storage.loot;

public class LootPool {
    public static class Builder {
    }
}
