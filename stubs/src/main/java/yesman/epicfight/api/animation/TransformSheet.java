// Stand-in for Epic Fight: TransformSheet, the keyframes of one joint; no keyframes is identity.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.utils.math.Vec3f;

public class TransformSheet {
    private Keyframe[] keyframes;

    public TransformSheet() {
        this(new Keyframe[0]);
    }

    public TransformSheet(Keyframe[] keyframes) {
        this.keyframes = keyframes;
    }

    public Keyframe[] getKeyframes() {
        return keyframes;
    }

    public boolean hasNoKeyframes() {
        return keyframes.length == 0;
    }

    public float maxTime() {
        return keyframes.length == 0 ? 0.0F : keyframes[keyframes.length - 1].time();
    }

    public JointTransform getInterpolatedTransform(float time) {
        if (keyframes.length == 0) return JointTransform.empty();
        if (time <= keyframes[0].time()) return keyframes[0].transform().copy();
        for (int i = 1; i < keyframes.length; i++) {
            Keyframe next = keyframes[i];
            if (time <= next.time()) {
                Keyframe prev = keyframes[i - 1];
                float span = next.time() - prev.time();
                float t = span <= 0.0F ? 1.0F : (time - prev.time()) / span;
                return JointTransform.interpolate(prev.transform(), next.transform(), t);
            }
        }
        return keyframes[keyframes.length - 1].transform().copy();
    }

    public Vec3f getInterpolatedTranslation(double time) {
        return getInterpolatedTransform((float) time).translation();
    }

    /** Copies the other sheet's keyframes into this one. */
    public TransformSheet readFrom(TransformSheet other) {
        Keyframe[] copy = new Keyframe[other.keyframes.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = new Keyframe(other.keyframes[i].time(), other.keyframes[i].transform().copy());
        }
        this.keyframes = copy;
        return this;
    }
}
