// Stand-in for Minecraft: AbstractTickableSoundInstance, only what the mod calls.
package net.minecraft.client.resources.sounds;

public class AbstractTickableSoundInstance {
}
