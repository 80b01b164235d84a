package com.bk.arts.client;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.mana.ManaPools;

import io.redspace.ironsspellbooks.player.ClientMagicData;

/**
 * Client-side mana for display: Iron's Spells' client mana when it can be
 * read, otherwise the last value received from the server.
 */
public final class ClientManaData {
    private static float synced;
    /**
     * Boxed so that null means not yet probed; the probe then runs only once.
     */
    private static Boolean available;

    private ClientManaData() {}

    public static void set(float mana) {
        // The server value, shown whenever Iron's client mana is unavailable.
        synced = mana;
    }

    public static float display() {
        if (!ManaPools.ironsLoaded()) return synced;
        //Probe Iron's client accessor once without initializing it; on any
        //failure fall back to the synced value.
        if (available == null) {
            try {
                // initialize=false checks that the class and method exist without running their
                // static initializers.
                Class.forName("io.redspace.ironsspellbooks.player.ClientMagicData",
                        false, ClientManaData.class.getClassLoader())
                        .getMethod("getPlayerMana");
                available = true;
            } catch (ReflectiveOperationException | LinkageError e) {
                available = false;
            }
        }
        if (!available) return synced;
        try {
            return IronClient.read();
        } catch (LinkageError e) {
            // A linkage failure disables further reads, so the warning is logged once and later
            // calls return the synced value.
            available = false;
            BKWeaponArts.LOGGER.warn(
                    "[irons] optional client mana read disabled: {}", e.toString());
            return synced;
        }
    }

    // Holds the only direct reference to Iron's Spells, so a linkage failure
    // surfaces when read() is called and is caught above.
    private static final class IronClient {
        static float read() {
            return ClientMagicData.getPlayerMana();
        }
    }
}
