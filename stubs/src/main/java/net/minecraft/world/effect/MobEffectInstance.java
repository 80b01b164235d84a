// Stand-in for Minecraft: MobEffectInstance, only what the mod calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
