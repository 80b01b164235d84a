// Stand-in for NeoForge: PacketDistributor, only what the mod calls.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
