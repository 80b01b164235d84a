// Stand-in for Epic Fight: SPEntityPairingPacket, only what the mod calls.
package yesman.epicfight.network.server;

public class SPEntityPairingPacket {
}
