// Stand-in for NeoForge: RegisterCommandsEvent, only what the mod calls.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent {
}
