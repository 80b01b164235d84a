// Stand-in for NeoForge: InputEvent, only what the mod calls.
package net.neoforged.neoforge.client.event;

public class InputEvent {
    public static class Key {
    }
    public static class MouseButton {
        public static class Post {
        }
    }
}
