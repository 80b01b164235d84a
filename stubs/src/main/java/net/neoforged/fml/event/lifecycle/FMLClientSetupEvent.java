// Stand-in for NeoForge: FMLClientSetupEvent, only what the mod calls.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
