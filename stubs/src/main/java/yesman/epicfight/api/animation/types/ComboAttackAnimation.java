// Stand-in for Epic Fight: ComboAttackAnimation, only what the mod calls.
package yesman.epicfight.api.animation.types;

public class ComboAttackAnimation {
}
