package com.bk.arts.compat.irons;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.scroll.ArtScrollItem;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;

/**
 * Optional bridge from Weapon Arts to Iron's Spells 'n Spellbooks.
 *
 * <p>Every public entry point first checks {@link #installed()}; ISB types are referenced only from
 * the nested {@code Scribe} class and from {@code ArtSpells}/{@code EquippedArtSelection}, so they
 * resolve only once that check has passed. A {@link LinkageError} on any path turns the bridge off.
 */
public final class IronsArtIntegration {

    /**
     * Three states: null means not yet checked, and true or false is the cached result. It is
     * volatile so a later disable() is seen by every thread. Once it is false, nothing sets it
     * back to true.
     */
    private static volatile Boolean present;

    private IronsArtIntegration() {
    }

    /** True when Iron's Spellbooks is loaded and exposes the API this bridge uses. */
    public static boolean installed() {
        // Every public entry point returns its fallback once this is false, so ISB types are never
        // reached after a failed probe or a disable().
        return apiPresent();
    }

    /** Computes the presence check once and caches it. */
    private static boolean apiPresent() {
        Boolean cached = present;
        if (cached != null) {
            return cached;
        }
        // The ModList check comes first, so the reflective probe runs only when the mod is loaded.
        // Whatever the outcome, it is cached and the probe does not run again.
        boolean ok = ModList.get().isLoaded("irons_spellbooks") && probeApi();
        present = ok;
        return ok;
    }

    /** Looks up, by reflection and without initialising any class, every ISB member the bridge calls. */
    private static boolean probeApi() {
        try {
            ClassLoader loader = IronsArtIntegration.class.getClassLoader();
            // Passing false for initialize means no ISB class runs its static initialisers during
            // the probe. Only presence and signatures are checked.
            Class<?> spellType = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell", false, loader);
            Class<?> containerType = Class.forName("io.redspace.ironsspellbooks.api.spells.ISpellContainer", false, loader);
            Class<?> configType = Class.forName("io.redspace.ironsspellbooks.api.config.DefaultConfig", false, loader);
            Class<?> rarityType = Class.forName("io.redspace.ironsspellbooks.api.spells.SpellRarity", false, loader);
            // Each lookup throws NoSuchMethodException or NoSuchFieldException when a signature
            // differs. That lands in the catch below, and the whole bridge reports absent.
            configType.getConstructor();
            configType.getMethod("setMinRarity", rarityType);
            configType.getMethod("setSchoolResource", ResourceLocation.class);
            configType.getMethod("setMaxLevel", int.class);
            configType.getMethod("setCooldownSeconds", double.class);
            configType.getMethod("setAllowCrafting", boolean.class);
            configType.getMethod("build");
            containerType.getMethod("createScrollContainer", spellType, int.class, ItemStack.class);
            containerType.getMethod("createImbuedContainer", spellType, int.class, ItemStack.class);
            containerType.getMethod("isSpellContainer", ItemStack.class);
            containerType.getMethod("get", ItemStack.class);
            containerType.getMethod("isEmpty");
            containerType.getMethod("getMaxSpellCount");
            containerType.getMethod("getSpellAtIndex", int.class);
            containerType.getMethod("remove", ItemStack.class);
            Class.forName("io.redspace.ironsspellbooks.api.spells.SpellData", false, loader).getMethod("getSpell");
            Class<?> schools = Class.forName("io.redspace.ironsspellbooks.api.registry.SchoolRegistry", false, loader);
            // All nine school resource fields must exist. A single missing one fails the probe.
            for (String school : new String[]{"FIRE", "ICE", "LIGHTNING", "HOLY", "ENDER", "BLOOD",
                    "NATURE", "ELDRITCH", "EVOCATION"}) {
                schools.getField(school + "_RESOURCE");
            }
            Class.forName("io.redspace.ironsspellbooks.api.util.AnimationHolder", false, loader)
                    .getMethod("none");
            Class.forName("io.redspace.ironsspellbooks.api.registry.SpellRegistry", false, loader)
                    .getField("SPELL_REGISTRY_KEY");
            Class.forName("io.redspace.ironsspellbooks.registries.ItemRegistry", false, loader)
                    .getField("SCROLL");
            return true;
        } catch (ReflectiveOperationException | LinkageError failure) {
            BKWeaponArts.LOGGER.warn("[irons] compatible spell API unavailable; ordinary art scrolls remain usable: {}",
                    failure.toString());
            return false;
        }
    }

    /** Turns the optional spell bridge off after an ISB API mismatch surfaced at link time. */
    static void disable(LinkageError failure) {
        // This overrides an earlier true result, so the bridge stays off for the rest of the
        // session. Spells already registered are not unregistered.
        present = false;
        BKWeaponArts.LOGGER.warn("[irons] optional spell bridge disabled; ordinary weapon arts remain usable: {}",
                failure.toString());
    }

    /** Registers the art spells and, when Iron's offers it, the equipped-art selection bridge. */
    public static void register(IEventBus modBus) {
        if (!installed()) {
            return;
        }
        try {
            // Spells are registered before the selection check. If the selection API is missing,
            // the spells still stay registered.
            ArtSpells.register(modBus);
            // The selection bridge needs a further part of the API that is checked separately.
            if (selectionApiPresent()) {
                EquippedArtSelection.register();
            }
        } catch (LinkageError failure) {
            disable(failure);
        }
    }

    /**
     * This result is not cached. A missing selection API only logs a warning and leaves
     * installed() true.
     */
    private static boolean selectionApiPresent() {
        try {
            ClassLoader loader = IronsArtIntegration.class.getClassLoader();
            Class<?> spellType = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell", false, loader);
            Class<?> spellData = Class.forName("io.redspace.ironsspellbooks.api.spells.SpellData", false, loader);
            spellData.getConstructor(spellType, int.class);
            Class<?> manager = Class.forName("io.redspace.ironsspellbooks.api.magic.SpellSelectionManager",
                    false, loader);
            manager.getMethod("getAllSpells");
            Class<?> option = Class.forName(
                    "io.redspace.ironsspellbooks.api.magic.SpellSelectionManager$SelectionOption", false, loader);
            option.getField("spellData");
            Class<?> event = Class.forName(
                    "io.redspace.ironsspellbooks.api.magic.SpellSelectionManager$SpellSelectionEvent", false, loader);
            event.getMethod("getManager");
            event.getMethod("addSelectionOption", spellData, String.class, int.class);
            return true;
        } catch (ReflectiveOperationException | LinkageError failure) {
            BKWeaponArts.LOGGER.warn("[irons] equipped-art selection API unavailable; existing imbued skills remain usable: {}",
                    failure.toString());
            return false;
        }
    }

    /** Every art id registered as an Iron's spell (empty when the bridge is off). */
    public static Set<String> registeredArts() {
        if (!installed()) {
            return Set.of();
        }
        try {
            return ArtSpells.registeredArts();
        } catch (LinkageError failure) {
            disable(failure);
            return Set.of();
        }
    }

    /**
     * Scribes {@code stack} with the Iron's spell backing {@code artId}, replacing any previous
     * art scribing. For an unregistered id the previous art scribing is still cleared, but no new
     * one is written.
     */
    public static void scribe(ItemStack stack, String artId) {
        // A null artId returns before anything is cleared. Only a non-null, unregistered id clears
        // the old scribing.
        if (!installed() || stack == null || stack.isEmpty() || artId == null) {
            return;
        }
        try {
            Scribe.apply(stack, artId);
        } catch (LinkageError failure) {
            disable(failure);
        }
    }

    /**
     * Returns an Iron's scroll with the stack's count and components when the stack holds a
     * non-empty spell container; otherwise the stack itself.
     */
    public static ItemStack asIronsScroll(ItemStack stack) {
        if (!installed() || stack == null || stack.isEmpty()) {
            return stack;
        }
        try {
            // Returns the same instance when nothing changes. Callers can compare by identity.
            return Scribe.reHome(stack);
        } catch (LinkageError failure) {
            disable(failure);
            return stack;
        }
    }

    /** The art id scribed on {@code stack}'s inscription, or null when there is none. */
    public static String artOn(ItemStack stack) {
        if (!installed() || stack == null || stack.isEmpty()) {
            return null;
        }
        try {
            return Scribe.artOn(stack);
        } catch (LinkageError failure) {
            disable(failure);
            return null;
        }
    }

    /** Clears only this mod's scribing — other spell containers (spellbook contents) are untouched. */
    public static void unscribe(ItemStack stack) {
        if (!installed() || stack == null || stack.isEmpty()) {
            return;
        }
        try {
            Scribe.clear(stack);
        } catch (LinkageError failure) {
            disable(failure);
        }
    }

    /**
     * All scribing logic lives here and is only loaded (and so only resolves ISB's API types) from
     * methods already guarded by {@link #installed()}.
     */
    private static final class Scribe {

        /**
         * Yields null for multi-slot containers and for spells outside this mod's namespace. Only
         * this mod's single-slot inscriptions map to an art id.
         */
        static String artOn(ItemStack stack) {
            AbstractSpell spell = singleArt(stack);
            return spell == null ? null : ArtSpells.artFor(spell.getSpellResource());
        }

        static void clear(ItemStack stack) {
            // This guard keeps spellbooks and foreign single spells intact. ISpellContainer.remove
            // runs only on this mod's own inscription.
            if (singleArt(stack) != null) {
                ISpellContainer.remove(stack);
            }
        }

        static ItemStack reHome(ItemStack stack) {
            if (!ISpellContainer.isSpellContainer(stack)) {
                return stack;
            }
            ISpellContainer container = ISpellContainer.get(stack);
            if (container == null || container.isEmpty()) {
                return stack;
            }
            // The count is carried over, and the component patch is copied. The spell container
            // and any art stamp therefore move to the new ISB scroll item.
            ItemStack home = new ItemStack((ItemLike) ItemRegistry.SCROLL.get(), stack.getCount());
            home.applyComponents(stack.getComponentsPatch());
            return home;
        }

        static void apply(ItemStack weapon, String artId) {
            // Clears the old art inscription first, so an art is never written on top of another.
            // This goes through the guarded outer method, so installed() is rechecked.
            unscribe(weapon);
            AbstractSpell spell = ArtSpells.spellFor(artId);
            // An unregistered art id stops here, with the stack already cleared.
            if (spell == null) {
                return;
            }
            // Both kinds of container hold a single spell at level 1. singleArt relies on that
            // size of 1 to recognise them later.
            if (ArtScrollItem.isArtScroll(weapon)) {
                // Art scrolls get a scroll container.
                ISpellContainer.createScrollContainer(spell, 1, weapon);
                return;
            }
            // Anything else gets an imbued container.
            ISpellContainer.createImbuedContainer(spell, 1, weapon);
        }

        /** The single-slot art inscription on {@code stack}, or null when the stack carries no single art inscription. */
        static AbstractSpell singleArt(ItemStack stack) {
            if (!ISpellContainer.isSpellContainer(stack)) {
                return null;
            }
            ISpellContainer container = ISpellContainer.get(stack);
            // A maximum spell count other than 1 marks a spellbook or multi-slot container. Those
            // are never treated as an art inscription.
            if (container == null || container.isEmpty() || container.getMaxSpellCount() != 1) {
                return null;
            }
            SpellData slot = container.getSpellAtIndex(0);
            if (slot == null || slot.getSpell() == null) {
                return null;
            }
            AbstractSpell spell = slot.getSpell();
            // Only spells in this mod's namespace count as art inscriptions.
            return "bks_weapon_arts".equals(spell.getSpellResource().getNamespace()) ? spell : null;
        }
    }
}
