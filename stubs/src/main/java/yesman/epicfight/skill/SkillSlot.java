// Stand-in for Epic Fight: SkillSlot, the type of a skill slot (Epic Fight's SkillSlots and mods' extra slots).
package yesman.epicfight.skill;

import yesman.epicfight.api.utils.ExtendableEnumManager;

public interface SkillSlot {
    // Slot enums registered here get a container in every player patch built afterwards.
    ExtendableEnumManager<SkillSlot> ENUM_MANAGER = new ExtendableEnumManager<>();
}
