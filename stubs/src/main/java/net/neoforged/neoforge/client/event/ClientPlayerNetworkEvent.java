// Stand-in for NeoForge: ClientPlayerNetworkEvent, only what the mod calls.
package net.neoforged.neoforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingOut {
    }
}
