// Stand-in for Minecraft: EntityDataAccessor, only what the mod calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
