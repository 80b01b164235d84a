// Stand-in for Minecraft: SoundSource, the volume category a sound plays under.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS,
    NEUTRAL
}
