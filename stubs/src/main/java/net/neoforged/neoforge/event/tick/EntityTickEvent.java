// Stand-in for NeoForge: EntityTickEvent, only what the mod calls.
package net.neoforged.neoforge.event.tick;

public class EntityTickEvent {
    public static class Pre {
    }
}
