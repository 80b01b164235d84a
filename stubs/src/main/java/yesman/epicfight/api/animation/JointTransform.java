// Stand-in for Epic Fight: JointTransform, only what the mod calls.
package yesman.epicfight.api.animation;

public class JointTransform {
}
