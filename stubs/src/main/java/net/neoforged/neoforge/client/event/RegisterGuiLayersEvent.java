// Stand-in for NeoForge: RegisterGuiLayersEvent, only what the mod calls.
package net.neoforged.neoforge.client.event;

public class RegisterGuiLayersEvent {
}
