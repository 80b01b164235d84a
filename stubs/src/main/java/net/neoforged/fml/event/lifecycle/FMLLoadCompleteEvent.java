// Stand-in for NeoForge: the FMLLoadCompleteEvent lifecycle event, posted by the host on the mod bus.
package net.neoforged.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
}
