/*
 * Adds art-scroll loot to vanilla chest tables as they load. onLootTableLoad looks up the table's
 * path in CHESTS. It then builds one entry per known art through scrollEntries and entry, and
 * appends a single-roll pool that pays out only with that chest's chance. The entry list is
 * rebuilt on each matching table load, so every listed table gets a freshly gathered list.
 */
package com.bk.arts.scroll;

import com.bk.arts.art.WeaponArt;

/** Adds a pool of art scrolls to the vanilla chest loot tables listed below. */
public final class ArtLoot {
    private ArtLoot() {}

    /** Where scrolls circulate and how likely each chest is to hold one. */
    private static final java.util.Map<String, Float> CHESTS = java.util.Map.ofEntries(
        java.util.Map.entry("chests/igloo_chest",                0.04f),
        java.util.Map.entry("chests/ruined_portal",              0.05f),
        java.util.Map.entry("chests/underwater_ruin_big",        0.05f),
        java.util.Map.entry("chests/simple_dungeon",             0.06f),
        java.util.Map.entry("chests/abandoned_mineshaft",        0.06f),
        java.util.Map.entry("chests/pillager_outpost",           0.07f),
        java.util.Map.entry("chests/stronghold_corridor",        0.07f),
        java.util.Map.entry("chests/stronghold_crossing",        0.07f),
        java.util.Map.entry("chests/desert_pyramid",             0.08f),
        java.util.Map.entry("chests/jungle_temple",              0.08f),
        java.util.Map.entry("chests/shipwreck_treasure",         0.08f),
        java.util.Map.entry("chests/village/village_weaponsmith",0.08f),
        java.util.Map.entry("chests/nether_bridge",              0.09f),
        java.util.Map.entry("chests/stronghold_library",         0.10f),
        java.util.Map.entry("chests/buried_treasure",            0.10f),
        java.util.Map.entry("chests/woodland_mansion",           0.14f),
        java.util.Map.entry("chests/bastion_treasure",           0.18f),
        java.util.Map.entry("chests/ancient_city",               0.20f),
        java.util.Map.entry("chests/end_city_treasure",          0.22f));

    /** Name of the pool this mod adds. */
    private static final String POOL_NAME = "bks_weapon_arts_scroll";

    @net.neoforged.bus.api.SubscribeEvent
    public static void onLootTableLoad(net.neoforged.neoforge.event.LootTableLoadEvent event) {
        net.minecraft.resources.ResourceLocation id = event.getName();
        // Keys in CHESTS are bare paths, so the namespace check must come first; otherwise another
        // mod's table with a path such as chests/simple_dungeon would also get the pool.
        if (!"minecraft".equals(id.getNamespace())) return;

        // Unlisted vanilla tables, chests or not, get nothing. A match yields that chest's
        // probability, e.g. 0.20 for chests/ancient_city.
        Float chance = CHESTS.get(id.getPath());
        if (chance == null) return;

        java.util.List<net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer.Builder<?>> entries = scrollEntries();
        // With no arts known, no pool is added at all rather than an empty one.
        if (entries.isEmpty()) return;

        // One roll guarded by the random-chance condition: the pool yields nothing unless the
        // check passes, and then picks one entry. No entry sets a weight, so each art is equally
        // likely; at 0.20 with 40 arts, a given art turns up in about 1 of 200 chests.
        net.minecraft.world.level.storage.loot.LootPool.Builder pool =
            net.minecraft.world.level.storage.loot.LootPool.lootPool()
                .name(POOL_NAME)
                .setRolls(net.minecraft.world.level.storage.loot.providers.number.ConstantValue.exactly(1))
                .when(net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition.randomChance(chance));
        for (net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer.Builder<?> entry : entries) {
            pool.add(entry);
        }
        // Appends to the table being loaded; the table's existing pools are left in place.
        event.getTable().addPool(pool.build());
    }

    /** One scroll entry per catalogued art of this mod that scrolls as an item,
     *  plus one per loaded weapon-art skill that has a scroll. */
    private static java.util.List<net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer.Builder<?>> scrollEntries() {
        java.util.List<net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer.Builder<?>> entries = new java.util.ArrayList<>();

        // Own arts are added under their bare id. Those the catalogue does not know, or scrolls as
        // a skill, are left out here.
        for (WeaponArt art : WeaponArt.values()) {
            if (ArtCatalogue.art(art.id()) == null) continue; // not in the catalogue
            if (ArtCatalogue.scrollsAsSkill(art))             continue; // scrolled as a skill instead
            entries.add(entry(art.id()));
        }
        try {
            // Loaded skills are added under their full namespaced registry name. Reading them can
            // throw; the catch keeps the entries gathered so far, so the own arts above still form
            // the pool.
            for (yesman.epicfight.skill.Skill skill : yesman.epicfight.api.data.reloader.SkillReloadListener.getSkills(
                    s -> ArtCatalogue.isWeaponArt(s) && ArtCatalogue.hasScroll(s))) {
                // A skill without a registry name has no id to stamp, so it is skipped.
                if (skill.getRegistryName() == null) continue;
                String artId = skill.getRegistryName().toString();
                entries.add(entry(artId));
            }
        } catch (RuntimeException merged) {
            // The skills could not be read; the pool keeps only this mod's own arts.
            com.bk.arts.BKWeaponArts.LOGGER.warn(
                    "[art-loot] skills not readable while building the loot pool; "
                  + "only this mod's own arts were added", merged);
        }
        return entries;
    }

    /**
     * Builds a single art-scroll item entry whose ART data component holds the id, so the dropped
     * scroll already carries its art.
     */
    private static net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer.Builder<?> entry(String id) {
        return net.minecraft.world.level.storage.loot.entries.LootItem
            .lootTableItem(com.bk.arts.registry.ArtItems.ART_SCROLL.get())
            .apply(net.minecraft.world.level.storage.loot.functions.SetComponentsFunction
                .setComponent(com.bk.arts.registry.ArtDataComponents.ART.get(), id));
    }
}
