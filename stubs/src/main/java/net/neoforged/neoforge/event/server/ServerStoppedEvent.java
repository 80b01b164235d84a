// Stand-in for NeoForge: ServerStoppedEvent, only what the mod calls.
package net.neoforged.neoforge.event.server;

public class ServerStoppedEvent {
}
