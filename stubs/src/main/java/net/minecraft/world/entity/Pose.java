// Stand-in for Minecraft: Pose, only what the mod calls.
package net.minecraft.world.entity;

public class Pose {
}
