// Stand-in for Epic Fight: Keyframe, only what the mod calls.
package yesman.epicfight.api.animation;

public class Keyframe {
}
