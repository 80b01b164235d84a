// Stand-in for Minecraft: Level, only what the mod calls.
package net.minecraft.world.level;

public class Level {
}
