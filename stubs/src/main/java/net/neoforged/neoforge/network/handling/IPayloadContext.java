// Stand-in for NeoForge: IPayloadContext, only what the mod calls.
package net.neoforged.neoforge.network.handling;

public class IPayloadContext {
}
