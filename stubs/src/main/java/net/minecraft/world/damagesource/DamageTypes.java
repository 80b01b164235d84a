// Stand-in for Minecraft: DamageTypes, only what the mod calls.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
