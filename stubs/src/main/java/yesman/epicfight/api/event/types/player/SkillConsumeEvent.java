// Stand-in for Epic Fight: SkillConsumeEvent, only what the mod calls.
package yesman.epicfight.api.event.types.player;

public class SkillConsumeEvent {
}
