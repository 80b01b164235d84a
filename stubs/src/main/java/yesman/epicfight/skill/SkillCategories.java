// Stand-in for Epic Fight: SkillCategories, only what the mod calls.
package yesman.epicfight.skill;

public class SkillCategories {
}
