// Stand-in for Minecraft: MutableComponent, only what the mod calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
