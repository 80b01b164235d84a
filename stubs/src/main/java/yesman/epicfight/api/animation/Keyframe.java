// Stand-in for Epic Fight: Keyframe, a joint transform at a time of a clip.
package yesman.epicfight.api.animation;

public class Keyframe {
    private float time;
    private final JointTransform transform;

    public Keyframe(float time, JointTransform transform) {
        this.time = time;
        this.transform = transform;
    }

    public float time() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public JointTransform transform() {
        return transform;
    }
}
