/*
 * Defines the fixed set of weapon Arts, each with a string id, stamina cost, collider, grip rule
 * and default category set, and decides whether an Art can be used with a held item. byId resolves
 * an id case-insensitively and also accepts a namespaced form. fitsWeapon chains three checks: the
 * item's Epic Fight weapon category, the ArtConfig permission for that category's name, and the
 * grip rule against the holder's off hand. fitsItemBound runs the same chain without the config
 * check.
 */
package com.bk.arts.art;

import com.bk.arts.config.ArtConfig;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

/**
 * A weapon Art with its stamina cost, collider, grip requirement
 * (see {@link Grip}) and the weapon categories it fits by default.
 */
public enum WeaponArt {

    /**
     * Every entry uses Grip.ANY, so for each current Art fitsGrip returns true without looking at
     * the off hand.
     */
    STOMP("stomp", 2.0F, ArtColliders.WIDE, Grip.ANY, "GREATSWORD", "LONGSWORD", "TACHI", "SPEAR"),
    STANCE("stance", 0.0F, ArtColliders.WIDE, Grip.ANY, "GREATSWORD", "LONGSWORD", "SWORD"),
    KATANA_STANCE("katana_stance", 0.0F, ArtColliders.WIDE, Grip.ANY, "TACHI", "UCHIGATANA", "KATANA"),
    STANCE_MOONLIGHT("stance_moonlight", 0.0F, ArtColliders.WIDE, Grip.ANY, "GREATSWORD", "LONGSWORD", "SWORD"),
    KATANA_STANCE_MAGIC("katana_stance_magic", 0.0F, ArtColliders.WIDE, Grip.ANY, "TACHI", "UCHIGATANA", "KATANA"),
    COLOSSUS_SLAYER("colossus_slayer", 0.0F, ArtColliders.WIDE, Grip.ANY, "GREATSWORD", "LONGSWORD"),
    MOONKNIGHT_STANCE("moonknight_stance", 0.0F, ArtColliders.WIDE, Grip.ANY, "GREATSWORD"),
    WAY_OF_CRUCIBLE("way_of_crucible", 0.0F, ArtColliders.WIDE, Grip.ANY, "GREATSWORD", "LONGSWORD");

    public enum Grip {
        ANY,
        MAIN_ONLY, //off hand is entirely empty
        OFFHAND_WEAPON, //off hand is a non-shield weapon of any category
        DUAL_SAME_CLASS // off hand weapon has the same category as the main hand weapon
    }

    private final String id;
    private final float staminaCost;
    private final Collider collider;
    private final Grip grip;
    private final Set<String> defaultCategories;

    WeaponArt(String id, float staminaCost, Collider collider, Grip grip, String... defaultCategories) {
        this.id = id;
        this.staminaCost = staminaCost;
        this.collider = collider;
        this.grip = grip;
        // LinkedHashSet keeps the declared order and drops any repeated category name.
        this.defaultCategories = new LinkedHashSet<>(Arrays.asList(defaultCategories));
    }

    public Grip grip() { return this.grip; }

    public String id() {
        return this.id;
    }

    public float staminaCost() {
        return this.staminaCost;
    }

    public Collider collider() {
        return this.collider;
    }

    public List<String> defaultCategories() {
        // Callers get an unmodifiable copy, so they cannot change the Art's own set.
        return List.copyOf(this.defaultCategories);
    }

    public static WeaponArt byId(String id) {
        if (id == null) return null;
        for (WeaponArt art : WeaponArt.values()) {
            // An exact id match is tried first, ignoring case, so "STOMP" finds STOMP.
            if (art.id.equalsIgnoreCase(id)) return art;
        }
        // Ids may carry the `bks_weapon_arts:` namespace; strip it and
        // look up the inner name.
        String prefix = "bks_weapon_arts:";
        // The prefix check also ignores case. For example, "BKS_WEAPON_ARTS:stance" loses its 16
        // prefix characters and recurses with "stance".
        if (id.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return byId(id.substring(prefix.length()));
        }
        return null;
    }

    public boolean fitsWeapon(LivingEntityPatch<?> entitypatch, ItemStack item) {
        WeaponCategory category = categoryOf(item);
        // The checks short-circuit. A missing category skips the config lookup, and a config
        // refusal skips the grip check.
        return category != null
                && ArtConfig.allows(this, category.toString())
                && this.fitsGrip(entitypatch, category);
    }

    /**
     * The part of {@link #fitsWeapon} that is not config's business: whether
     * this Art fits the weapon's category at the current grip.
     */
    public boolean fitsItemBound(LivingEntityPatch<?> entitypatch, ItemStack item) {
        WeaponCategory category = categoryOf(item);
        return category != null && this.fitsGrip(entitypatch, category);
    }

    private boolean fitsGrip(LivingEntityPatch<?> entitypatch, WeaponCategory mainCategory) {
        if (this.grip == Grip.ANY) return true;

        // With no entity there is no off hand to inspect, so any grip other than ANY fails.
        if (entitypatch == null) return false;

        ItemStack offhand = ((LivingEntity) entitypatch.getOriginal()).getOffhandItem();
        WeaponCategory offhandCategory = categoryOf(offhand);

        return switch (this.grip) {
            // MAIN_ONLY tests the raw stack for emptiness, so an off-hand item with no weapon
            // category still fails it.
            case MAIN_ONLY -> offhand.isEmpty();
            case OFFHAND_WEAPON -> offhandCategory != null && !isShield(offhandCategory);
            // An empty off hand, or one without a category, fails even when the main hand has a
            // category.
            case DUAL_SAME_CLASS -> offhandCategory != null && (offhandCategory == mainCategory);
            default -> true;
        };
    }

    private static boolean isShield(WeaponCategory category) {
        // Shields are recognised by the category's string form, ignoring case.
        return "SHIELD".equalsIgnoreCase(category.toString());
    }

    private static WeaponCategory categoryOf(ItemStack item) {
        // Null and empty stacks yield null, which callers treat as having no weapon.
        if (item == null || item.isEmpty()) {
            return null;
        }
        CapabilityItem cap = EpicFightCapabilities.getItemStackCapability(item);
        // An item whose capability lookup returns null also gives no category.
        return cap == null ? null : cap.getWeaponCategory();
    }
}
