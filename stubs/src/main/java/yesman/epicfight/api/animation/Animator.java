// Stand-in for Epic Fight: Animator, only what the mod calls.
package yesman.epicfight.api.animation;

public class Animator {
}
