// Stand-in for NeoForge: EntityRenderersEvent, only what the mod calls.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
    public static class RegisterRenderers {
    }
}
