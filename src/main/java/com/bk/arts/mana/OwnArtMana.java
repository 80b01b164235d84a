package com.bk.arts.mana;

import com.bk.arts.art.WeaponArt;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.vfx.effect.Element;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Mana cost of this mod's own arts, given the weapon: an elemental weapon makes the art magical and
 * it costs the configured magical art cost; see {@link OwnArtManaRules} for the full rule.
 */
public final class OwnArtMana {
    private OwnArtMana() {}

    /** Cost of the art with this weapon, or {@code -1} when this mod does not spend on it. */
    public static float cost(String id, ItemStack weapon) {
        // Any element other than NONE counts as the elemental form. Unmanaged ids give -1.
        return OwnArtManaRules.cost(id, Element.of(weapon) != Element.NONE, SkillCostConfig.ownMagicalArtCost());
    }

    /** Cost of the art with the wielder's main-hand item. */
    public static float cost(String id, LivingEntity wielder) {
        return cost(id, wielder.getMainHandItem());
    }

    /** Cost of the wielder's current art, or of the generic {@code stance} when there is none. */
    public static float stanceCost(LivingEntity wielder) {
        WeaponArt art = WeaponArts.artOf(wielder);
        // The fallback "stance" is physical, so it is free with a plain weapon and costs the magic
        // cost with an elemental one.
        return cost(art == null ? "stance" : art.id(), wielder);
    }
}
