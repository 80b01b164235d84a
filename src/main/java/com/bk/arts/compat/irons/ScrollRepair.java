package com.bk.arts.compat.irons;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtStamp;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Repairs art-stamped Iron's scrolls in player inventories that carry no spell container: they
 * are re-scribed with the art's spell, or turned back into this mod's art scroll when no spell
 * exists for the art. Stacks without an art stamp are left alone.
 */
public final class ScrollRepair {

    /** Sweep interval in ticks (one second). */
    private static final int PERIOD = 20;

    /**
     * Once set, this stays true until restart. It stops only the repair sweep and does not call
     * IronsArtIntegration.disable.
     */
    private static volatile boolean disabled;

    private ScrollRepair() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs on the server only, once every 20 ticks per player. Each player's tickCount offsets
        // the timing, so different players sweep on different ticks.
        if (event.getEntity().level().isClientSide || event.getEntity().tickCount % PERIOD != 0) {
            return;
        }
        // This check must come before sweep(). Otherwise the nested Repair class, and the ISB
        // types it names, would be loaded without ISB.
        if (!IronsArtIntegration.installed()) {
            return;
        }
        try {
            sweep(event.getEntity());
        } catch (LinkageError e) {
            // The ISB API did not link: stop sweeping instead of failing every second.
            BKWeaponArts.LOGGER.warn("[irons] scroll repair could not run ({}) — disabled for this session.",
                    e.toString());
            disabled = true;
        }
    }

    private static void sweep(Player player) {
        if (disabled) {
            return;
        }
        Inventory inv = player.getInventory();
        // getContainerSize covers every inventory slot the player's Inventory exposes, not just
        // the hotbar.
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            ItemStack stack = inv.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            ItemStack fixed = Repair.repair(stack);
            // An identity check: Repair returns the same instance when nothing is wrong. Any new
            // instance is written back and logged.
            if (fixed != stack) {
                inv.setItem(slot, fixed);
                BKWeaponArts.LOGGER.info("[irons] repaired a spell-less art scroll in {}'s inventory",
                        player.getName().getString());
            }
        }
    }

    /** All ISB access stays confined in here, loaded only from {@link #sweep} after the guard. */
    private static final class Repair {

        static ItemStack repair(ItemStack stack) {
            if (stack.getItem() != ItemRegistry.SCROLL.get()) {
                return stack;
            }
            String artId = ArtStamp.get(stack);
            if (artId == null) {
                return stack; // not an art scroll
            }
            // A scroll with any container, even an empty one, counts as intact and is kept.
            if (ISpellContainer.isSpellContainer(stack) && ISpellContainer.get(stack) != null) {
                return stack; // already carries a spell container
            }
            AbstractSpell spell = ArtSpells.spellFor(artId);
            if (spell != null) {
                // Re-scribe a copy with the art's spell.
                ItemStack copy = stack.copy();
                ISpellContainer.createScrollContainer(spell, 1, copy);
                return copy;
            }
            // No spell for this art: fall back to this mod's scroll, keeping the stamp and other components.
            ItemStack own = new ItemStack((ItemLike) ArtItems.ART_SCROLL.get(), stack.getCount());
            own.applyComponents(stack.getComponentsPatch());
            return own;
        }
    }
}
