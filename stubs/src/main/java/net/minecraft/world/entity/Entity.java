// Stand-in for Minecraft: Entity, only what the mod calls.
package net.minecraft.world.entity;

public class Entity {
}
