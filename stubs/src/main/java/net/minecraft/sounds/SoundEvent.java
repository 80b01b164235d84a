// Stand-in for Minecraft: SoundEvent, only what the mod calls.
package net.minecraft.sounds;

public class SoundEvent {
}
