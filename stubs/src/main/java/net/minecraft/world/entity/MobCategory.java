// Stand-in for Minecraft: MobCategory, only what the mod calls.
package net.minecraft.world.entity;

public class MobCategory {
}
