// Stand-in for Epic Fight: SkillSlots, Epic Fight's own skill slots.
package yesman.epicfight.skill;

import yesman.epicfight.api.utils.ExtendableEnumManager;

public enum SkillSlots implements SkillSlot {
    WEAPON_INNATE;

    static ExtendableEnumManager<SkillSlot> register(ExtendableEnumManager<SkillSlot> manager) {
        manager.registerEnumCls("epicfight", SkillSlots.class);
        return manager;
    }
}
