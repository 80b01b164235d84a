// Stand-in for Epic Fight: AnimationClip, the transform sheets of an animation by joint name.
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimationClip {
    private final Map<String, TransformSheet> sheets = new LinkedHashMap<>();
    private float clipTime;

    public TransformSheet getJointTransform(String joint) {
        return sheets.get(joint);
    }

    public void addJointTransform(String joint, TransformSheet sheet) {
        sheets.put(joint, sheet);
    }

    public Map<String, TransformSheet> getJointTransforms() {
        return sheets;
    }

    /** Fixes the clip length from its keyframes. */
    public void bakeKeyframes() {
        float max = 0.0F;
        for (TransformSheet sheet : sheets.values()) max = Math.max(max, sheet.maxTime());
        clipTime = max;
    }

    public float getClipTime() {
        return clipTime;
    }

    public Pose getPoseInTime(float time) {
        Pose pose = new Pose();
        sheets.forEach((name, sheet) -> pose.putJointData(name, sheet.getInterpolatedTransform(time)));
        return pose;
    }
}
