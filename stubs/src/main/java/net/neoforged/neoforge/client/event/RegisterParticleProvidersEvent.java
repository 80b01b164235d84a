// Stand-in for NeoForge: RegisterParticleProvidersEvent, only what the mod calls.
package net.neoforged.neoforge.client.event;

public class RegisterParticleProvidersEvent {
}
