// Stand-in for NeoForge: ServerStartingEvent, only what the mod calls.
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent {
}
