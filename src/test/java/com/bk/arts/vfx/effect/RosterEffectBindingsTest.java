/*
 * Drives RosterEffectBindings.reload against a temporary config folder, and each step relies on
 * the state the previous reload left. The first reload leaves the settings file in that folder and
 * reads 47 bindings. A file that is not JSON and a file naming an unknown clip both throw, and a
 * valid file holding one binding then replaces them all.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RosterEffectBindingsTest {
    static final String BURST = "biped_weapon_skill_messmer_assault_attack3";

    @Test
    void aBrokenFileKeepsThePreviousSelectionsAndAGoodOneReplacesThem(@TempDir Path config) throws Exception {
        FMLPaths.CONFIGDIR.set(config);
        assertEquals(47, RosterEffectBindings.reload(), "shipped selections copied and read");
        Path file = config.resolve("bks_weapon_arts-effects.json");
        assertTrue(Files.exists(file));

        Files.writeString(file, "{ broken");
        assertThrows(RuntimeException.class, RosterEffectBindings::reload);
        Files.writeString(file, "{\"schema\": 1, \"bindings\": [{\"clip\": \"nope\", \"sourceEvent\": 1, \"effects\": []}]}");
        assertThrows(IllegalArgumentException.class, RosterEffectBindings::reload);
        // BURST at event 29 can only come from the first, successful load, so this shows that
        // neither failure discarded it.
        assertTrue(RosterEffectBindings.bound(BURST, 29));

        Files.writeString(file, "{\"schema\": 1, \"bindings\": [{\"clip\": \"" + BURST + "\", \"sourceEvent\": 28, \"effects\": []}]}");
        assertEquals(1, RosterEffectBindings.reload());
        assertFalse(RosterEffectBindings.bound(BURST, 29));
    }
}
