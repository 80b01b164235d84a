// Stand-in for Minecraft: the spawn category of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    MISC
}
