package com.bk.arts.scroll;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/**
 * The arts each weapon category carries, read out of Epic Fight itself.
 *
 * <p>Every registered item with a {@code WeaponCapability} is inspected; its
 * category owns every innate skill its styles provide. The table is built
 * lazily on first lookup and cached until {@link #invalidate()}.
 */
public final class NativeArtAssignments {
    private NativeArtAssignments() {}

    /** Lower-cased skill registry name → the weapon categories that carry it. */
    private static Map<String, Set<String>> assignments;

    /** Set once the {@code innateSkill} field proved unreadable; no further attempts are made. */
    private static boolean unavailable;

    /**
     * The weapon categories that carry {@code artId}, or an empty set when none
     * (or when {@code artId} is {@code null}).
     */
    public static Set<String> classesFor(String artId) {
        if (artId == null) {
            return Collections.emptySet();
        }

        Map<String, Set<String>> table = table();
        // The lookup is case-insensitive because keys are stored lower-cased. Categories are
        // stored upper-cased.
        Set<String> wielders = table.get(artId.toLowerCase(Locale.ROOT));
        return wielders == null ? Collections.emptySet() : wielders;
    }

    /** Drop the cached table so the next lookup rebuilds it. */
    public static void invalidate() {
        assignments = null;
    }

    private static Map<String, Set<String>> table() {
        Map<String, Set<String>> table = assignments;
        if (table == null) {
            table = build();
            assignments = table;
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Set<String>> build() {
        Map<String, Set<String>> table = new HashMap<>();
        // table() caches the empty table returned here. Since unavailable is never reset,
        // invalidate() only rebuilds another empty table.
        if (unavailable) {
            return table;
        }

        Field innate = innateSkillField();
        if (innate == null) {
            return table;
        }

        int weapons = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            try {
                // Each item is probed through its default stack, and a failure on one item skips
                // only that item.
                ItemStack stack = new ItemStack(item);
                CapabilityItem capability = EpicFightCapabilities.getItemStackCapability(stack);
                if (!(capability instanceof WeaponCapability weapon)) {
                    continue;
                }

                // String.valueOf turns a null category into "NULL" rather than throwing.
                String category = String.valueOf(weapon.getWeaponCategory()).toUpperCase(Locale.ROOT);
                // The field is read as a style-to-provider map. A value that is not a Map throws
                // ClassCastException, and that item is skipped.
                Map<?, Function<ItemStack, Skill>> byStyle = (Map<?, Function<ItemStack, Skill>>) innate.get(weapon);
                if (byStyle == null) {
                    continue;
                }

                // Only weapons whose style map is present are counted for the log line.
                weapons++;
                for (Function<ItemStack, Skill> provider : byStyle.values()) {
                    record(table, category, provider == null ? null : provider.apply(stack));
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                BKWeaponArts.LOGGER.debug("Skipped {} while deriving native art assignments", item, e);
            }
        }

        BKWeaponArts.LOGGER.info("Derived native weapon classes for {} arts from {} weapons",
                table.size(), weapons);
        return table;
    }

    private static void record(Map<String, Set<String>> table, String category, Skill skill) {
        // A style whose provider is null, or that yields no skill or no registry name, adds
        // nothing.
        if (skill == null || skill.getRegistryName() == null) {
            return;
        }

        String art = skill.getRegistryName().toString().toLowerCase(Locale.ROOT);
        // Each art keeps a set, so a category reached through several styles or items is stored
        // once.
        table.computeIfAbsent(art, key -> new HashSet<>()).add(category);
    }

    private static Field innateSkillField() {
        try {
            Field field = WeaponCapability.class.getDeclaredField("innateSkill");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Remembered so later builds skip reflection instead of retrying and warning again.
            unavailable = true;
            BKWeaponArts.LOGGER.warn("Epic Fight's innate-skill map could not be read; "
                    + "art scrolls will not be restricted by weapon class unless the config says so", e);
            return null;
        }
    }
}
