// Stand-in for Minecraft: Holder, only what the mod calls.
package net.minecraft.core;

public class Holder<T> {
    public static class Reference {
    }
}
