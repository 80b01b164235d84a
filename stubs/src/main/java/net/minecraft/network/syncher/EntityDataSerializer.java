// Stand-in for Minecraft: the value kind of a synced entity data slot.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
