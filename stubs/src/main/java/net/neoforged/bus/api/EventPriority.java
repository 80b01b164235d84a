// Stand-in for NeoForge: EventPriority, only what the mod calls.
package net.neoforged.bus.api;

public class EventPriority {
}
