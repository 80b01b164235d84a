// Stand-in for Epic Fight: AnimationPlayer, only what the mod calls.
package yesman.epicfight.api.animation;

public class AnimationPlayer {
}
