// Stand-in for Minecraft: ChatFormatting, only what the mod calls.
package net.minecraft;

public class ChatFormatting {
}
