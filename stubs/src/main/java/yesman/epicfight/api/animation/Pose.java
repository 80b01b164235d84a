// Stand-in for Epic Fight: Pose, only what the mod calls.
package yesman.epicfight.api.animation;

public class Pose {
}
