// Stand-in for Minecraft: Commands, only what the mod calls.
package net.minecraft.commands;

public class Commands {
}
