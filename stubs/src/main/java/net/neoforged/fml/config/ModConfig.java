// Stand-in for NeoForge: ModConfig, only what the mod calls.
package net.neoforged.fml.config;

public class ModConfig {
    public static class Type<T> {
    }
}
