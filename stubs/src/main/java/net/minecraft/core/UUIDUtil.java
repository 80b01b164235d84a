// Stand-in for Minecraft: UUIDUtil, only what the mod calls.
package net.minecraft.core;

public class UUIDUtil {
}
