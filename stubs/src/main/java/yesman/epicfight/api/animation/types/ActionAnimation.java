// Stand-in for Epic Fight: ActionAnimation, only what the mod calls.
package yesman.epicfight.api.animation.types;

public class ActionAnimation {
}
