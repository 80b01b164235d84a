// Stand-in for Minecraft: Player, only what the mod calls.
package net.minecraft.world.entity.player;

public class Player {
}
