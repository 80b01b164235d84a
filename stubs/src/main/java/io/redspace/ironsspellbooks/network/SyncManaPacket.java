// Stand-in for Iron's Spellbooks: SyncManaPacket, only what the mod calls.
package io.redspace.ironsspellbooks.network;

public class SyncManaPacket {
}
