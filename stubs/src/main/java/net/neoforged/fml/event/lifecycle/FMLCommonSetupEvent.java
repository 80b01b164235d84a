// Stand-in for NeoForge: FMLCommonSetupEvent, only what the mod calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
