// Stand-in for Epic Fight: SkillSlots, only what the mod calls.
package yesman.epicfight.skill;

public class SkillSlots {
}
