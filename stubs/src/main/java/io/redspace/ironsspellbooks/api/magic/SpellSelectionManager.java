// Stand-in for Iron's Spellbooks: the spells a player can pick on the spell wheel; other mods add options by event.
package io.redspace.ironsspellbooks.api.magic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.redspace.ironsspellbooks.api.spells.SpellData;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class SpellSelectionManager {
    private final List<SelectionOption> options = new ArrayList<>();

    /** Collects the options: posts SpellSelectionEvent on the game bus. */
    public SpellSelectionManager(Player player) {
        // Options come only from event listeners here; the mod's manager also lists the player's
        // spellbook and held spell items before posting.
        NeoForge.EVENT_BUS.post(new SpellSelectionEvent(player, this));
    }

    public List<SelectionOption> getAllSpells() {
        return Collections.unmodifiableList(options);
    }

    public static class SelectionOption {
        public final SpellData spellData;
        public final String slot;
        public final int slotIndex;

        public SelectionOption(SpellData spellData, String slot, int slotIndex) {
            this.spellData = spellData;
            this.slot = slot;
            this.slotIndex = slotIndex;
        }
    }

    public static class SpellSelectionEvent extends PlayerEvent {
        private final SpellSelectionManager manager;

        public SpellSelectionEvent(Player player, SpellSelectionManager manager) {
            super(player);
            this.manager = manager;
        }

        public SpellSelectionManager getManager() {
            return manager;
        }

        public void addSelectionOption(SpellData spellData, String slot, int slotIndex) {
            manager.options.add(new SelectionOption(spellData, slot, slotIndex));
        }
    }
}
