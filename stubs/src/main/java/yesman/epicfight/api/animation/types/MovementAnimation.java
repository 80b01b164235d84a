// Stand-in for Epic Fight: MovementAnimation, only what the mod calls.
package yesman.epicfight.api.animation.types;

public class MovementAnimation {
}
