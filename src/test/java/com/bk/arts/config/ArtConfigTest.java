/*
 * Checks how ArtConfig reads the arts TOML. Each case rebuilds the file from the text the game
 * wrote at start, applies plain text substitutions, and makes the game reload it. It then asks
 * which weapon classes may perform an art and which art is the default for a class. The
 * expectations cover upgrading a file with an older defaults version, trimming and
 * case-insensitive matching, unknown ids, and blank list entries.
 */
package com.bk.arts.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.art.WeaponArt;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class ArtConfigTest {
    static Host host;
    static Path file;
    /**
     * Read once at start; every load starts from this text, so edits made in one load never carry
     * into the next.
     */
    static String defaults;

    @BeforeAll
    static void start() throws IOException {
        host = Game.start();
        file = host.runDir.resolve("config/bks_weapon_arts-arts.toml");
        defaults = Files.readString(file);
    }

    /** Writes the shipped file with each {from, to} edit and lets the game read it again. */
    private static void load(String... edits) throws IOException {
        String text = defaults;
        // Edits come in {from, to} pairs, so an odd number of arguments fails with an index error.
        for (int i = 0; i < edits.length; i += 2) {
            // The from text must exist, so a change to the shipped file fails the test instead of
            // silently editing nothing.
            assertTrue(text.contains(edits[i]), edits[i]);
            text = text.replace(edits[i], edits[i + 1]);
        }
        Files.writeString(file, text);
        host.reloadConfigs();
    }

    @Test
    void anOlderFileGetsTheShippedStanceListsOnceAndKeepsItsOtherEdits() throws IOException {
        load("allowed_defaults_version = 1", "allowed_defaults_version = 0",
                "stance = [\"GREATSWORD\", \"LONGSWORD\", \"SWORD\"]", "stance = [\"GREATSWORD\"]",
                "stance_moonlight = [\"GREATSWORD\", \"LONGSWORD\", \"SWORD\"]", "stance_moonlight = []",
                "stomp = [\"GREATSWORD\", \"LONGSWORD\", \"TACHI\", \"SPEAR\"]", "stomp = [\"SPEAR\"]");
        // With version 0, both stance lists are put back to the shipped ones, so SWORD is allowed
        // again, while the stomp list keeps its edit to only SPEAR and still refuses LONGSWORD.
        assertTrue(ArtConfig.allows(WeaponArt.STANCE, "SWORD"));
        assertTrue(ArtConfig.allows(WeaponArt.STANCE_MOONLIGHT, "SWORD"));
        assertFalse(ArtConfig.allows(WeaponArt.STOMP, "LONGSWORD"));
        // The file is written back with version 1, so the upgrade happens only once.
        assertTrue(Files.readString(file).contains("allowed_defaults_version = 1"));

        load("stance = [\"GREATSWORD\", \"LONGSWORD\", \"SWORD\"]", "stance = [\"GREATSWORD\"]");
        assertFalse(ArtConfig.allows(WeaponArt.STANCE, "SWORD"), "an up-to-date file keeps its edit");
    }

    @Test
    void aDefaultArtCountsOnlyWhereTheClassMayPerformIt() throws IOException {
        load("dagger = \"\"", "dagger = \"stomp\"");
        // Dagger names stomp as its default, but dagger is not in stomp's list, so there is no
        // default.
        assertNull(ArtConfig.defaultArtFor("DAGGER"));
        // The value " Stomp " and the list entry "dagger" differ in spaces and case from STOMP and
        // DAGGER, yet they match once trimmed and compared without case.
        load("dagger = \"\"", "dagger = \" Stomp \"", "\"TACHI\", \"SPEAR\"]", "\"TACHI\", \"SPEAR\", \"dagger\"]");
        assertEquals(WeaponArt.STOMP, ArtConfig.defaultArtFor("DAGGER"));
        load("longsword = \"stomp\"", "longsword = \"no_such_art\"");
        assertNull(ArtConfig.defaultArtFor("LONGSWORD"));
    }

    @Test
    void aBlankClassNameResetsTheListToTheShippedOne() throws IOException {
        // A list containing a blank entry falls back to the shipped list: DAGGER is refused and
        // "longsword" is allowed even in lower case.
        load("stomp = [\"GREATSWORD\", \"LONGSWORD\", \"TACHI\", \"SPEAR\"]", "stomp = [\"DAGGER\", \" \"]");
        assertFalse(ArtConfig.allows(WeaponArt.STOMP, "DAGGER"));
        assertTrue(ArtConfig.allows(WeaponArt.STOMP, "longsword"));
    }
}
