// Stand-in for Minecraft: Projectile, only what the mod calls.
package net.minecraft.world.entity.projectile;

public class Projectile {
}
