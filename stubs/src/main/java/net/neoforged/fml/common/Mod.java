// Stand-in for NeoForge: Mod, only what the mod calls.
package net.neoforged.fml.common;

public @interface Mod {
}
