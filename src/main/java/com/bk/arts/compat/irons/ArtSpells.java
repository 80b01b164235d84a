/*
 * Builds the set of weapon-art spells at startup, registers them through a DeferredRegister, and
 * keeps two lookup tables between spell path and art id. register merges school names from several
 * art sources into one ordered map. It drops entries that are redirected or excluded, then creates
 * one ArtSpell per remaining id. spellFor and artFor translate between the two id forms, and
 * reportRegistered logs how many entries the registry actually holds once loading completes.
 */
package com.bk.arts.compat.irons;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.RosterArtSkills;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtSchools;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Deferred ISS registry entries and spell-id/art-id lookup tables. */
public final class ArtSpells {

    private static final DeferredRegister<AbstractSpell> SPELLS =
        DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "bks_weapon_arts");
    /**
     * Spell path to registry supplier; only ids that passed register's filters appear here.
     */
    private static final Map<String, Supplier<? extends AbstractSpell>> BY_ART = new LinkedHashMap<>();
    /**
     * Spell path to the art id it casts, filled in the same order as BY_ART.
     */
    private static final Map<String, String> ART_BY_SPELL = new LinkedHashMap<>();

    private ArtSpells() {}

    static void register(IEventBus bus) {
        // Later sources overwrite earlier ones with put, so roster entries decide the school for
        // any id they share with portable rows.
        Map<String, String> schools = new LinkedHashMap<>();
        for (var art : com.bk.arts.portable.PortableErArts.allArts()) {
            schools.put(art.id(), art.school());
        }
        for (var art : com.bk.arts.portable.ExtraArts.all()) {
            schools.put(art.id(), art.school());
        }
        for (WeaponArt art : WeaponArt.values()) {
            // Native arts only fill ids the portable rows left free.
            schools.putIfAbsent(art.id(), "evocation");
        }
        for (RosterArtSkills.Entry entry : RosterArtSkills.all()) {
            schools.put(entry.id(), ArtSchools.rosterSchool(entry.art()));
        }
        // Without EFN loaded, the Nightfall rows are dropped.
        if (!net.neoforged.fml.ModList.get().isLoaded("efn")) {
            for (var art : com.bk.arts.portable.PortableNightfallArts.allArts()) {
                schools.remove(art.id());
            }
        }
        for (var entry : schools.entrySet()) {
            String id = entry.getKey();
            // Example: the key epicfight.foo becomes art id epicfight:foo; other keys go through
            // the catalogue's canonical form.
            String artId = id.startsWith("epicfight.")
                ? id.replaceFirst("epicfight\\.", "epicfight:")
                : ArtCatalogue.canonical(id);
            String redirected = PortableArts.redirect(artId);
            // Ids that redirect elsewhere are skipped, leaving one spell per art target; an
            // excluded spell id or art id also skips the entry.
            if (artId.equals(redirected)
                    && !SkillCostConfig.isExcluded(id)
                    && !SkillCostConfig.isExcluded(artId)) {
                BY_ART.put(id, SPELLS.register(id,
                    () -> new ArtSpell(id, artId, schoolOf(entry.getValue()))));
                ART_BY_SPELL.put(id, artId);
            }
        }
        SPELLS.register(bus);
        // Operator-facing surface count after config filtering.
        BKWeaponArts.LOGGER.info("[irons] offered {} current weapon-art spell entries", BY_ART.size());
        // Logs the final registered count once loading completes.
        bus.addListener((FMLLoadCompleteEvent event) -> event.enqueueWork(ArtSpells::reportRegistered));
    }

    /**
     * Runs as enqueued work after load. If the integration is not installed nothing is logged, and
     * a LinkageError while reading the registry disables the integration instead of propagating.
     */
    private static void reportRegistered() {
        if (!IronsArtIntegration.installed()) return;
        try {
            long count = SpellRegistry.REGISTRY.keySet().stream()
                .filter(id -> "bks_weapon_arts".equals(id.getNamespace()))
                .count();
            BKWeaponArts.LOGGER.info("[irons] registered {}/{} weapon-art spells", count, BY_ART.size());
        } catch (LinkageError failure) {
            IronsArtIntegration.disable(failure);
        }
    }

    static AbstractSpell spellFor(String artId) {
        if (artId == null) return null;
        artId = PortableArts.redirect(ArtCatalogue.canonical(artId));
        // Reverses register's naming: bks_weapon_arts:x gives spell path x, while epicfight:foo
        // gives epicfight.foo. Exclusions are checked again at lookup time.
        String spellId = artId.startsWith("bks_weapon_arts:")
            ? artId.substring("bks_weapon_arts:".length())
            : artId.replace(':', '.');
        if (SkillCostConfig.isExcluded(spellId) || SkillCostConfig.isExcluded(artId)) return null;
        var supplier = BY_ART.get(spellId);
        return supplier == null ? null : supplier.get();
    }

    static String artFor(ResourceLocation spell) {
        return "bks_weapon_arts".equals(spell.getNamespace())
            ? ART_BY_SPELL.get(spell.getPath()) : null;
    }

    static java.util.Set<String> registeredArts() {
        // Returns an immutable copy, so callers cannot alter the table.
        return java.util.Set.copyOf(ART_BY_SPELL.values());
    }

    /**
     * Several aliases share a school (frost with ice, gravity with ender, poison with nature,
     * death and sculk with eldritch); any unlisted name falls back to evocation.
     */
    private static ResourceLocation schoolOf(String name) {
        return switch (name) {
            case "fire" -> SchoolRegistry.FIRE_RESOURCE;
            case "ice", "frost" -> SchoolRegistry.ICE_RESOURCE;
            case "lightning" -> SchoolRegistry.LIGHTNING_RESOURCE;
            case "holy" -> SchoolRegistry.HOLY_RESOURCE;
            case "ender", "gravity" -> SchoolRegistry.ENDER_RESOURCE;
            case "blood" -> SchoolRegistry.BLOOD_RESOURCE;
            case "nature", "poison" -> SchoolRegistry.NATURE_RESOURCE;
            case "eldritch", "death", "sculk" -> SchoolRegistry.ELDRITCH_RESOURCE;
            default -> SchoolRegistry.EVOCATION_RESOURCE;
        };
    }

}
