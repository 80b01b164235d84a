// Stand-in for Epic Fight: SkillSlot, a slot a player holds a skill in; a slot is known once its enum class is registered.
package yesman.epicfight.skill;

import yesman.epicfight.api.utils.ExtendableEnumManager;

public interface SkillSlot {
    ExtendableEnumManager<SkillSlot> ENUM_MANAGER = SkillSlots.register(new ExtendableEnumManager<>());

    String name();
}
