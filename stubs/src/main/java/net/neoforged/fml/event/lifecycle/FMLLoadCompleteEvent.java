// Stand-in for NeoForge: FMLLoadCompleteEvent, only what the mod calls.
package net.neoforged.fml.event.lifecycle;

public class FMLLoadCompleteEvent {
}
