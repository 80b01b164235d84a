// Stand-in for Minecraft: Mob, only what the mod calls.
package net.minecraft.world.entity;

public class Mob {
}
