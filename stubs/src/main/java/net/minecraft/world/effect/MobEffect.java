// Stand-in for Minecraft: a status effect kind (identity only).
package net.minecraft.world.effect;

public class MobEffect {
}
