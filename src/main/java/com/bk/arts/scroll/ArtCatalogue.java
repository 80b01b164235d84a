package com.bk.arts.scroll;

import com.bk.arts.art.WeaponArt;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.portable.PortableArts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

/**
 * What a scroll can hold and which weapon classes may hold an art.
 */
public final class ArtCatalogue {

    /**
     * The clear scroll's id has no namespace and is never redirected or looked up as a skill.
     */
    public static final String DEFAULT_ASH = "default_ash_of_war";

    private ArtCatalogue() {}

    /** The Epic Fight skill behind an id, or null when the game cannot resolve it. */
    public static Skill skill(String id) {
        if (id == null || id.isBlank()) return null;
        // Redirect first, so the exclusion check and the lookup both use the redirected id.
        id = PortableArts.redirect(id);
        // An excluded id resolves to no skill.
        if (SkillCostConfig.isExcluded(id)) return null;
        // Any runtime failure from the lookup counts as "unresolved", not as an error.
        try {
            return SkillReloadListener.getSkill(id);
        } catch (RuntimeException notSyncedYet) {
            return null;
        }
    }

    /** True for a weapon's own signature move, as the skill config lists it. */
    public static boolean isWeaponsOwnMove(Skill skill) {
        if (skill == null) return false;
        // A skill with no registry name passes null to the config.
        String id = skill.getRegistryName() == null ? null : skill.getRegistryName().toString();
        return SkillCostConfig.isWeaponsOwnMove(id);
    }

    /** True for a weapon's own move that the config gives no scroll. */
    public static boolean isLockedOwnMove(Skill skill) {
        if (skill == null || !isWeaponsOwnMove(skill)) return false;
        String id = skill.getRegistryName() == null ? null : skill.getRegistryName().toString();
        return !SkillCostConfig.ownMoveHasScroll(id);
    }

    public static WeaponArt art(String id) {
        // Exclusion is checked before the lookup, so an excluded built-in art behaves as if it did
        // not exist.
        if (id == null || SkillCostConfig.isExcluded(id)) return null;
        return WeaponArt.byId(id);
    }

    /**
     * True when an art's id, in this mod's namespace, resolves to a real Epic Fight
     * <em>skill</em>, so its scroll is handed out as that skill.
     */
    public static boolean scrollsAsSkill(WeaponArt art) {
        // Excluded skill ids make this false, so the art falls back to its built-in scroll.
        return art != null && skill("bks_weapon_arts:" + art.id()) != null;
    }

    public static boolean isWeaponArt(Skill skill) {
        if (skill == null) return false;
        if (skill instanceof WeaponInnateSkill) return true;
        Object category = skill.getCategory();
        // Matches skills that do not extend WeaponInnateSkill but report that category; the name
        // comparison ignores case.
        return category != null && "WEAPON_INNATE".equalsIgnoreCase(category.toString());
    }

    /**
     * True when this art should be offered as a scroll: not excluded, and a weapon's own
     * move only once the config gives it a scroll.
     */
    public static boolean hasScroll(Skill skill) {
        if (skill == null || skill.getRegistryName() == null) return false;
        String id = skill.getRegistryName().toString();
        if (SkillCostConfig.isExcluded(id)) return false;
        // Excluded ids never get a scroll. A weapon's own move gets one only when the config
        // allows it.
        return !isWeaponsOwnMove(skill) || SkillCostConfig.ownMoveHasScroll(id);
    }

    public static boolean isClearScroll(String id) {
        return DEFAULT_ASH.equals(id);
    }

    /** A bare id gets this mod's namespace unless it is the clear scroll or a built-in art; otherwise the id untouched. */
    public static String canonical(String id) {
        // For example, "slash" becomes "bks_weapon_arts:slash" unless it is a built-in art id.
        // "x:y" and null come back unchanged.
        if (id != null && id.indexOf(':') < 0 && !isClearScroll(id) && WeaponArt.byId(id) == null) {
            return "bks_weapon_arts:" + id;
        }
        return id;
    }

    /** Whether an id names something the game still has, our registry or the skill system's. */
    public static boolean resolves(String id) {
        return isClearScroll(id) || art(id) != null || skill(id) != null;
    }

    /** The name shown for an id: the clear scroll's, a built-in art's, a skill's, or the raw id. */
    public static Component displayName(String id) {
        if (isClearScroll(id)) {
            return Component.translatable("art.bks_weapon_arts.default_ash_of_war");
        }
        WeaponArt art = art(id);
        if (art != null) return Component.translatable("art.bks_weapon_arts." + art.id());
        Skill skill = skill(id);
        return skill != null ? skill.getDisplayName() : Component.literal(String.valueOf(id));
    }

    /**
     * Whether a weapon category may hold this art. Built-in arts ask the art config; others
     * ask the scroll config, then the native assignments when enabled, and otherwise allow
     * every class.
     */
    public static boolean allowedOn(String id, WeaponCategory category) {
        if (category == null) return false;
        WeaponArt art = art(id);
        // Built-in arts pass the category name to ArtConfig as is, not upper-cased.
        if (art != null) return ArtConfig.allows(art, category.toString());
        String name = category.toString().toUpperCase(Locale.ROOT);
        Set<String> configured = SkillCostConfig.scrollClassesFor(id);
        // A configured set overrides the native assignments, and an empty set allows no class.
        // Entries must be upper case, because they are compared with the upper-cased name.
        if (configured != null) return configured.contains(name);
        // An empty native assignment does not restrict anything.
        if (SkillCostConfig.useNativeWeaponClasses()) {
            Set<String> nativeClasses = NativeArtAssignments.classesFor(id);
            if (!nativeClasses.isEmpty()) return nativeClasses.contains(name);
        }
        // With no configuration and no native classes, every category is allowed.
        return true;
    }

    /** The classes a scroll will offer to hold, in one question rather than one per class. */
    public static List<String> allowedClasses(String id) {
        WeaponArt art = art(id);
        if (art != null) {
            List<String> allowed = new ArrayList<>();
            // Only the art's default categories are offered, minus any the config now forbids.
            for (String category : art.defaultCategories()) {
                if (ArtConfig.allows(art, category)) allowed.add(category);
            }
            return allowed;
        }
        Set<String> configured = SkillCostConfig.scrollClassesFor(id);
        if (configured != null) return new ArrayList<>(configured);
        if (SkillCostConfig.useNativeWeaponClasses()) {
            Set<String> nativeClasses = NativeArtAssignments.classesFor(id);
            if (!nativeClasses.isEmpty()) return new ArrayList<>(nativeClasses);
        }
        // An empty list can mean "unrestricted" or an empty configured set; only allowedOn tells
        // these apart.
        return List.of();
    }

    /** Whether the weapon's category may hold the art; false for non-weapons. */
    public static boolean allowedOn(String id, ItemStack weapon) {
        WeaponCategory category = categoryOf(weapon);
        return category != null && allowedOn(id, category);
    }

    public static WeaponCategory categoryOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        CapabilityItem capability = EpicFightCapabilities.getItemStackCapability(stack);
        if (capability == null || capability.isEmpty()) return null;
        WeaponCategory category = capability.getWeaponCategory();
        // NOT_WEAPON maps to null, so callers treat it the same as a non-weapon.
        return category == null || category == CapabilityItem.WeaponCategories.NOT_WEAPON ? null : category;
    }

}
