// Stand-in for NeoForge: ModList, only what the mod calls.
package net.neoforged.fml;

public class ModList {
}
