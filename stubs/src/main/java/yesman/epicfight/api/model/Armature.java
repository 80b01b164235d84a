// Stand-in for Epic Fight: Armature, a joint hierarchy; a joint's bound transform chains the parents' offsets and pose transforms.
package yesman.epicfight.api.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Armature {
    private final String name;
    public final Joint rootJoint;
    private final Map<String, Joint> joints = new LinkedHashMap<>();

    public Armature(String name, Joint rootJoint) {
        this.name = name;
        this.rootJoint = rootJoint;
        collect(rootJoint);
    }

    private void collect(Joint joint) {
        joints.put(joint.getName(), joint);
        for (Joint child : joint.getSubJoints()) collect(child);
    }

    public String getName() {
        return name;
    }

    public Joint searchJointByName(String name) {
        return joints.get(name);
    }

    public List<Joint> getJoints() {
        return new ArrayList<>(joints.values());
    }

    /** Model-space transform of the joint in the pose: parent chain of (offset * pose transform). */
    public OpenMatrix4f getBoundTransformFor(Pose pose, Joint joint) {
        if (joint == null || joint == Joint.EMPTY) return new OpenMatrix4f();
        OpenMatrix4f parent = joint.getParent() == null ? new OpenMatrix4f() : getBoundTransformFor(pose, joint.getParent());
        OpenMatrix4f local = joint.getLocalTransform().copy();
        if (pose != null && pose.get(joint.getName()) != null) {
            local.mulBack(pose.get(joint.getName()).toMatrix());
        }
        return parent.mulBack(local);
    }
}
