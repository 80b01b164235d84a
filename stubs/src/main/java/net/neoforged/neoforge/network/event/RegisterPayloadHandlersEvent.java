// Stand-in for NeoForge: RegisterPayloadHandlersEvent, only what the mod calls.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
