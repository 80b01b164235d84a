// Stand-in for Epic Fight: SkillContainer, only what the mod calls.
package yesman.epicfight.skill;

public class SkillContainer {
}
