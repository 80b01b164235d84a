// Stand-in for NeoForge: MovementInputUpdateEvent, only what the mod calls.
package net.neoforged.neoforge.client.event;

public class MovementInputUpdateEvent {
}
