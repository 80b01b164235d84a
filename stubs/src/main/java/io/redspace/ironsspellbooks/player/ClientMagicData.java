// Stand-in for Iron's Spellbooks: ClientMagicData, only what the mod calls.
package io.redspace.ironsspellbooks.player;

public class ClientMagicData {
}
