/*
 * Declares the mod's items and one creative tab in deferred registers, which register attaches to
 * the mod event bus. The items are a field guide, an art scroll, a spectral greatsword and
 * element-bound essences. The tab's contents are built only when the game asks for them.
 * fillScrolls first adds the clear scroll, then a scroll for each built-in art that is not handed
 * out as a skill, then a scroll for each scroll-eligible weapon-art skill sorted by source order
 * and id. The essence list follows in its own order. Every scroll is the same art scroll item
 * stamped with a different id through ArtScrollItem.of.
 */
package com.bk.arts.registry;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.essence.EssenceItem;
import com.bk.arts.guide.FieldGuideItem;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtScrollItem;
import com.bk.arts.scroll.ArtSources;
import com.bk.arts.vfx.effect.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.skill.Skill;

/**
 * Items and the creative tab.
 */
public final class ArtItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "bks_weapon_arts");
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "bks_weapon_arts");

    /** The reference volume, not the scroll. */
    public static final DeferredHolder<Item, Item> FIELD_GUIDE =
            ITEMS.register("field_guide", () -> new FieldGuideItem(new Item.Properties().stacksTo(1)));

    /** Holds an art's id. */
    public static final DeferredHolder<Item, Item> ART_SCROLL =
            ITEMS.register("art_scroll", () -> new ArtScrollItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredHolder<Item, Item> SPECTRAL_GREATSWORD =
            ITEMS.register("spectral_greatsword", () -> new Item(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, Item> MATERIAL_ESSENCE =
            ITEMS.register("material_essence", () -> new EssenceItem(new Item.Properties(), Element.NONE));

    public static final DeferredHolder<Item, Item> FIRE_ESSENCE =
            ITEMS.register("fire_essence", () -> new EssenceItem(new Item.Properties(), Element.FIRE));
    public static final DeferredHolder<Item, Item> FROST_ESSENCE =
            ITEMS.register("frost_essence", () -> new EssenceItem(new Item.Properties(), Element.FROST));
    public static final DeferredHolder<Item, Item> STORM_ESSENCE =
            ITEMS.register("storm_essence", () -> new EssenceItem(new Item.Properties(), Element.LIGHTNING));
    public static final DeferredHolder<Item, Item> HOLY_ESSENCE =
            ITEMS.register("holy_essence", () -> new EssenceItem(new Item.Properties(), Element.HOLY));
    public static final DeferredHolder<Item, Item> GLINTSTONE_ESSENCE =
            ITEMS.register("glintstone_essence", () -> new EssenceItem(new Item.Properties(), Element.GLINT));
    public static final DeferredHolder<Item, Item> METEORIC_ESSENCE =
            ITEMS.register("meteoric_essence", () -> new EssenceItem(new Item.Properties(), Element.MAGIC));
    public static final DeferredHolder<Item, Item> DARK_ESSENCE =
            ITEMS.register("dark_essence", () -> new EssenceItem(new Item.Properties(), Element.DARK));
    public static final DeferredHolder<Item, Item> OCCULT_ESSENCE =
            ITEMS.register("occult_essence", () -> new EssenceItem(new Item.Properties(), Element.OCCULT));
    public static final DeferredHolder<Item, Item> BLOOD_ESSENCE =
            ITEMS.register("blood_essence", () -> new EssenceItem(new Item.Properties(), Element.BLOOD));
    public static final DeferredHolder<Item, Item> POISON_ESSENCE =
            ITEMS.register("poison_essence", () -> new EssenceItem(new Item.Properties(), Element.POISON));
    public static final DeferredHolder<Item, Item> FRENZY_ESSENCE =
            ITEMS.register("frenzy_essence", () -> new EssenceItem(new Item.Properties(), Element.FRENZY));
    public static final DeferredHolder<Item, Item> VELVET_ESSENCE =
            ITEMS.register("velvet_essence", () -> new EssenceItem(new Item.Properties(), Element.VELVET));

    /** The essence items shown in the creative tab, in tab order (material first, then elements). */
    public static final List<DeferredHolder<Item, Item>> ESSENCES = List.of(
            MATERIAL_ESSENCE, FIRE_ESSENCE, FROST_ESSENCE, STORM_ESSENCE, HOLY_ESSENCE,
            GLINTSTONE_ESSENCE, METEORIC_ESSENCE, DARK_ESSENCE, OCCULT_ESSENCE, BLOOD_ESSENCE,
            POISON_ESSENCE);

    /**
     * The icon supplier and displayItems callback run only when the tab is built or shown, after
     * registration, so calling ART_SCROLL.get() inside them is allowed where it would fail at
     * class load.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("arts", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.bks_weapon_arts"))
                    .icon(() -> new ItemStack(ART_SCROLL.get()))
                    .displayItems((parameters, output) -> {
                        // Scrolls are added before essences, so they come first in the tab.
                        fillScrolls(output);
                        for (DeferredHolder<Item, Item> essence : ESSENCES) output.accept(essence.get());
                    })
                    .build());

    private ArtItems() {}

    /**
     * Must be called with the mod bus. Without it, none of the holders above ever resolve and the
     * tab never appears.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        TABS.register(modEventBus);
    }

    /**
     * The clear scroll, one scroll per built-in art, then one per offered skill art.
     * Logs which skill arts were offered and which were withheld.
     */
    private static void fillScrolls(CreativeModeTab.Output output) {
        // The clear scroll always heads the tab; its id is the same literal as
        // ArtCatalogue.DEFAULT_ASH.
        output.accept(ArtScrollItem.of(ART_SCROLL.get(), "default_ash_of_war"));
        for (WeaponArt art : WeaponArt.values()) {
            // A built-in art is skipped when config excludes its id (art returns null). It is also
            // skipped when a skill exists under the mod-namespaced id, which stops one art getting
            // two scrolls; that skill may instead be offered by the skill listing below.
            if (ArtCatalogue.art(art.id()) == null || ArtCatalogue.scrollsAsSkill(art)) continue;
            output.accept(ArtScrollItem.of(ART_SCROLL.get(), art.id()));
        }
        // Scrolls already added above stay in the tab if listing skills throws, and the essences
        // are still added after this method returns.
        try {
            // Ordered by ArtSources, then by id.
            List<Skill> arts = new ArrayList<>(
                    SkillReloadListener.getSkills(s -> ArtCatalogue.isWeaponArt(s) && ArtCatalogue.hasScroll(s)));
            // The sort key is ArtSources.indexOf of the full id as a double, with 0 for a skill
            // without a registry name. Ties fall back to string order of the id. For example, two
            // skills at the same index, a:y and a:x, come out a:x then a:y.
            arts.sort(Comparator.<Skill>comparingDouble(s ->
                            s.getRegistryName() == null ? 0D
                                    : ArtSources.indexOf(s.getRegistryName().toString()))
                    .thenComparing(s -> String.valueOf(s.getRegistryName())));
            for (Skill skill : arts) {
                // A skill without a registry name has no id to stamp, so it gets no scroll.
                if (skill.getRegistryName() != null) {
                    output.accept(ArtScrollItem.of(ART_SCROLL.get(), skill.getRegistryName().toString()));
                }
            }

            // One line: what the tab offers and what it withholds.
            List<String> offered = new ArrayList<>();
            List<String> withheld = new ArrayList<>();
            // This asks for every weapon art, not only scroll-eligible ones, so hasScroll can
            // split them between the two log lists.
            for (Skill skill : SkillReloadListener.getSkills(ArtCatalogue::isWeaponArt)) {
                (ArtCatalogue.hasScroll(skill) ? offered : withheld).add(String.valueOf(skill.getRegistryName()));
            }
            // Both lists are sorted alphabetically for the log only; the tab order above is
            // unaffected.
            Collections.sort(offered);
            Collections.sort(withheld);
            // With a:x offered and a:y withheld, this logs "Scrolls: 1 arts offered [a:x], 1
            // withheld [a:y]".
            BKWeaponArts.LOGGER.info("Scrolls: {} arts offered [{}], {} withheld [{}]",
                    offered.size(), String.join(", ", offered),
                    withheld.size(), String.join(", ", withheld));
        } catch (RuntimeException e) {
            // Skills may not be available yet.
            BKWeaponArts.LOGGER.warn("Could not list skill scrolls for the creative tab", e);
        }

    }
}
