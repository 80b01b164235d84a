// Stand-in for Minecraft: EntityRenderer, only what the mod calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T> {
}
