// Stand-in for Epic Fight: SkillCategories, Epic Fight's own skill kinds.
package yesman.epicfight.skill;

public enum SkillCategories implements SkillCategory {
    WEAPON_INNATE
}
