// Stand-in for Minecraft: Vec3, only what the mod calls.
package net.minecraft.world.phys;

public class Vec3 {
}
