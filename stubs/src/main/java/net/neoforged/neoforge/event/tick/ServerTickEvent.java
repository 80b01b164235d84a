// Stand-in for NeoForge: ServerTickEvent, only what the mod calls.
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
    public static class Post {
    }
}
