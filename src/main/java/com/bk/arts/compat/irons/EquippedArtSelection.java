/*
 * Adds the spell for the art on the player's main-hand weapon to the Iron's Spells selection wheel
 * whenever the manager gathers options. The art comes from the weapon's stamp, or from the
 * player's native art when the weapon is unstamped. It is then mapped to a spell through
 * ArtSpells.spellFor.
 */
package com.bk.arts.compat.irons;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;

/** ISS spell wheel presentation for the art currently enforced by the grip. */
public final class EquippedArtSelection {

    private static final String SLOT = "bks_weapon_arts_equipped";
    /**
     * Set once a LinkageError occurs and never reset, so every later event returns at once.
     */
    private static boolean failed;

    private EquippedArtSelection() {}

    static void register() {
        NeoForge.EVENT_BUS.register(EquippedArtSelection.class);
    }

    @SubscribeEvent
    @SuppressWarnings("removal")
    public static void select(SpellSelectionManager.SpellSelectionEvent event) {
        if (failed || !IronsArtIntegration.installed()) return;
        try {
        Player player = event.getEntity();
        if (player == null || ArtCatalogue.categoryOf(player.getMainHandItem()) == null) return;
        String artId = ArtStamp.get(player.getMainHandItem());
        // Unstamped weapons fall back to the player's native art, matching ArtSpell's cast check;
        // with neither, spellFor receives null and nothing is added.
        if (artId == null) {
            WeaponArt own = WeaponArts.artOf(player);
            if (own != null) artId = own.id();
        }
        AbstractSpell spell = ArtSpells.spellFor(artId);
        // Disabled spells are not offered on the wheel.
        if (spell == null || !spell.isEnabled()) return;
        // Skip if the manager already lists this spell.
        for (var option : event.getManager().getAllSpells()) {
            if (option.spellData != null && option.spellData.getSpell() == spell) return;
        }
        // Offered at level 1, the only level ArtSpell allows, tagged with SLOT.
        event.addSelectionOption(new SpellData(spell, 1), SLOT, 0);
        } catch (LinkageError failure) {
            failed = true;
            BKWeaponArts.LOGGER.warn("[irons] equipped-art wheel hook disabled; native weapon-art input remains usable: {}",
                failure.toString());
        }
    }

}
