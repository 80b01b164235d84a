// Stand-in for Minecraft: SharedSuggestionProvider, only what the mod calls.
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
