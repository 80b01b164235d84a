// Stand-in for NeoForge: FMLPaths, only what the mod calls.
package net.neoforged.fml.loading;

public class FMLPaths {
}
