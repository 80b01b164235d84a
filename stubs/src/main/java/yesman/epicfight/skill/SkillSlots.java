// Stand-in for Epic Fight: SkillSlots, Epic Fight's own skill slots.
package yesman.epicfight.skill;

public enum SkillSlots implements SkillSlot {
    WEAPON_INNATE(SkillCategories.WEAPON_INNATE);

    private final SkillCategory category;
    private final int id;

    SkillSlots(SkillCategory category) {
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
}
