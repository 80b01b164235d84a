// Stand-in for NeoForge: FMLEnvironment, only what the mod calls.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
