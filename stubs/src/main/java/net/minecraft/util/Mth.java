// Stand-in for Minecraft: Mth, only what the mod calls.
package net.minecraft.util;

public class Mth {
}
