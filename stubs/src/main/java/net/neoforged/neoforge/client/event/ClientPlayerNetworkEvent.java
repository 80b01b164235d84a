// Stand-in for NeoForge: client connection events, posted by the host on the game bus.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The local player is leaving the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
