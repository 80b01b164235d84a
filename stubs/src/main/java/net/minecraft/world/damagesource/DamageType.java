// Stand-in for Minecraft: DamageType, only what the mod calls.
package net.minecraft.world.damagesource;

public class DamageType {
}
