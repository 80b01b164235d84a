// Stand-in for NeoForge: SubscribeEvent, only what the mod calls.
package net.neoforged.bus.api;

public @interface SubscribeEvent {
}
