// Stand-in for Minecraft: LivingEntity, only what the mod calls.
package net.minecraft.world.entity;

public class LivingEntity {
}
