// Stand-in for Minecraft: RandomSource, only what the mod calls.
package net.minecraft.util;

public class RandomSource {
}
