// Stand-in for Minecraft: KeyMapping, only what the mod calls.
package net.minecraft.client;

public class KeyMapping {
}
