// Stand-in for Minecraft: CommandSourceStack, only what the mod calls.
package net.minecraft.commands;

public class CommandSourceStack {
}
