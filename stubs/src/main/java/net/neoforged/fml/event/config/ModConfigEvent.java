// Stand-in for NeoForge: ModConfigEvent, only what the mod calls.
package net.neoforged.fml.event.config;

public class ModConfigEvent {
    public static class Unloading {
    }
}
