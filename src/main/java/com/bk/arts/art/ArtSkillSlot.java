package com.bk.arts.art;

import com.bk.arts.BKWeaponArts;

import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillCategory;
import yesman.epicfight.skill.SkillSlot;

/**
 * The extra Epic Fight skill slot that holds the art stamped on the held weapon, next to
 * the weapon's own innate skill.
 */
public enum ArtSkillSlot implements SkillSlot {
    /** Arts are weapon-innate skills. */
    ART(SkillCategories.WEAPON_INNATE);

    private final SkillCategory category;
    private final int id;

    ArtSkillSlot(SkillCategory category) {
        this.category = category;
        this.id = SkillSlot.ENUM_MANAGER.assign(this);
    }

    @Override
    public SkillCategory category() {
        return category;
    }

    @Override
    public int universalOrdinal() {
        return id;
    }

    /** Makes the slot known to Epic Fight; must run before any player patch is built. */
    public static void register() {
        SkillSlot.ENUM_MANAGER.registerEnumCls(BKWeaponArts.MOD_ID, ArtSkillSlot.class);
    }
}
