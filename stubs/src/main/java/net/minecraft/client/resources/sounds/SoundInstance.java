// Stand-in for Minecraft: SoundInstance, only what the mod calls.
package net.minecraft.client.resources.sounds;

public class SoundInstance {
    public static class Attenuation {
    }
}
