/*
 * Loads SkillCostConfig.SPEC from a TOML file written to a temporary directory through a
 * ModConfig, without starting the game, and checks the mana price, the charged discount, and the
 * matching of currency names and denied skill ids.
 */
package com.bk.arts.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkillCostConfigTest {
    @TempDir
    Path dir;

    /**
     * JUnit gives each test a fresh directory, so every test reads only the settings it writes.
     */
    void load(String toml) throws Exception {
        Files.writeString(dir.resolve("skills.toml"), toml);
        new ModConfig(SkillCostConfig.SPEC, "skills.toml").load(dir);
    }

    @Test
    void pricesPerCooldownSecondElsePerResourcePointWithTheChargedDiscount() throws Exception {
        load("[mana]\ncost_per_cooldown_second = 3.0\ncharged_discount = 0.25\n");
        // At 3.0 per unit, the third argument (10) gives a price of 30; when it is 0 the price
        // falls back to the second argument, 3 × 4 = 12; and a negative -2 gives 0 instead of -6.
        assertEquals(30F, SkillCostConfig.costOf("epicfight:sweeping_edge", 4F, 10F));
        assertEquals(12F, SkillCostConfig.costOf("epicfight:sweeping_edge", 4F, 0F));
        assertEquals(0F, SkillCostConfig.costOf("epicfight:sweeping_edge", -2F, 0F));
        assertEquals(0.25F, SkillCostConfig.chargedDiscount());
    }

    @Test
    void convertedCurrenciesAndDeniedSkillsMatchLikeIds() throws Exception {
        // " stamina " matches STAMINA after trimming and ignoring case; the bare "Lions_Claw"
        // denies the bks_weapon_arts skill but not the epicfight skill with the same path.
        load("[mana]\nconverted_currencies = [\" stamina \"]\ndenied = [\"Lions_Claw\"]\n");
        assertTrue(SkillCostConfig.convertsCurrency("STAMINA"));
        assertFalse(SkillCostConfig.convertsCurrency("COOLDOWN"));
        assertTrue(SkillCostConfig.isDenied("bks_weapon_arts:lions_claw"));
        assertFalse(SkillCostConfig.isDenied("epicfight:lions_claw"));
    }
}
