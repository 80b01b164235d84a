// Stand-in for Minecraft: SoundEvents, only what the mod calls.
package net.minecraft.sounds;

public class SoundEvents {
}
