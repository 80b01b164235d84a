// Stand-in for NeoForge: EventBusSubscriber, only what the mod calls.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
    public static class Bus {
    }
}
