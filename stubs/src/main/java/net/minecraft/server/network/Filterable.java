// Stand-in for Minecraft: Filterable, only what the mod calls.
package net.minecraft.server.network;

public class Filterable {
}
