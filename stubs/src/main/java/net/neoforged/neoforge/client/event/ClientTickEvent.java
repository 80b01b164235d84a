// Stand-in for NeoForge: ClientTickEvent, only what the mod calls.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
    public static class Post {
    }
}
