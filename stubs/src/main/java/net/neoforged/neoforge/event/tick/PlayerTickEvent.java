// Stand-in for NeoForge: PlayerTickEvent, only what the mod calls.
package net.neoforged.neoforge.event.tick;

public class PlayerTickEvent {
    public static class Post {
    }
}
