// Stand-in for Epic Fight: EntityPairingPacketTypes, only what the mod calls.
package yesman.epicfight.network;

public class EntityPairingPacketTypes {
}
