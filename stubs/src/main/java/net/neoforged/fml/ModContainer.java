// Stand-in for NeoForge: ModContainer, only what the mod calls.
package net.neoforged.fml;

public class ModContainer {
}
