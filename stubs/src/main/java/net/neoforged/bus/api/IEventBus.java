// Stand-in for NeoForge: IEventBus, only what the mod calls.
package net.neoforged.bus.api;

public class IEventBus {
}
