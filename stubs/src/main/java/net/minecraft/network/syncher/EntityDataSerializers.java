// Stand-in for Minecraft: EntityDataSerializers, only what the mod calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
