// Stand-in for NeoForge: the FMLClientSetupEvent lifecycle event, posted by the host on the mod bus.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
