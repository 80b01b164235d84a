// Stand-in for Minecraft: DeltaTracker, only what the mod calls.
package net.minecraft.client;

public class DeltaTracker {
}
