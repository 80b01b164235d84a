// Stand-in for Epic Fight: SkillSlot, a slot a player holds a skill of its category in; a slot is known once its enum class is registered.
package yesman.epicfight.skill;

import yesman.epicfight.api.utils.ExtendableEnum;
import yesman.epicfight.api.utils.ExtendableEnumManager;

public interface SkillSlot extends ExtendableEnum {
    ExtendableEnumManager<SkillSlot> ENUM_MANAGER = new ExtendableEnumManager<>();

    SkillCategory category();
}
