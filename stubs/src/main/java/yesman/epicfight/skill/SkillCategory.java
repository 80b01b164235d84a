// Stand-in for Epic Fight: SkillCategory, the kind of a skill.
package yesman.epicfight.skill;

public interface SkillCategory {
    String name();
}
