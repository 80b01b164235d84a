// Stand-in for Epic Fight: ComboAttackEvent, only what the mod calls.
package yesman.epicfight.api.event.types.player;

public class ComboAttackEvent {
}
