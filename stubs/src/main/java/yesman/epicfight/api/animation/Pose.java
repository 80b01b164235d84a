// Stand-in for Epic Fight: Pose, joint name to transform; a missing joint is identity.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;

public class Pose {
    private final Map<String, JointTransform> joints = new HashMap<>();

    public void putJointData(String name, JointTransform transform) {
        joints.put(name, transform);
    }

    public JointTransform get(String name) {
        return joints.get(name);
    }

    /** The joint's transform, created as identity (and kept) when the pose has none. */
    public JointTransform orElseEmpty(String name) {
        return joints.computeIfAbsent(name, n -> JointTransform.empty());
    }

    public Map<String, JointTransform> getJointTransformData() {
        return joints;
    }

    public static Pose interpolatePose(Pose from, Pose to, float t) {
        Pose pose = new Pose();
        for (String name : from.joints.keySet()) {
            pose.putJointData(name, JointTransform.interpolate(from.orElseEmpty(name), to.orElseEmpty(name), t));
        }
        for (String name : to.joints.keySet()) {
            if (!pose.joints.containsKey(name)) {
                pose.putJointData(name, JointTransform.interpolate(JointTransform.empty(), to.orElseEmpty(name), t));
            }
        }
        return pose;
    }
}
