// Stand-in for Epic Fight: SkillBuilder, only what the mod calls.
package yesman.epicfight.skill;

public class SkillBuilder<T> {
}
