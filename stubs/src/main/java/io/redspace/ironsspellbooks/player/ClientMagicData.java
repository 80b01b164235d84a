// Stand-in for Iron's Spellbooks: the local player's mana as last synced from the server.
package io.redspace.ironsspellbooks.player;

public final class ClientMagicData {
    private static float playerMana;

    private ClientMagicData() {
    }

    public static float getPlayerMana() {
        return playerMana;
    }

    public static void setMana(float mana) {
        playerMana = mana;
    }
}
