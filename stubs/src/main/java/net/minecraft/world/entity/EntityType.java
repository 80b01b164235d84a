// Stand-in for Minecraft: EntityType, only what the mod calls.
package net.minecraft.world.entity;

public class EntityType<T> {
    public static class Builder {
    }
}
