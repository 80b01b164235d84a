// Stand-in for NeoForge: the FMLCommonSetupEvent lifecycle event, posted by the host on the mod bus.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
