// Stand-in for Epic Fight: ServerAnimator, only what the mod calls.
package yesman.epicfight.api.animation;

public class ServerAnimator {
}
