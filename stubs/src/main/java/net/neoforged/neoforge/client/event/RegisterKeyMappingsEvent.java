// Stand-in for NeoForge: RegisterKeyMappingsEvent, only what the mod calls.
package net.neoforged.neoforge.client.event;

public class RegisterKeyMappingsEvent {
}
