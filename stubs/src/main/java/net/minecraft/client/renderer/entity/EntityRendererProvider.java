// Stand-in for Minecraft: EntityRendererProvider, only what the mod calls.
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
    public static class Context {
    }
}
