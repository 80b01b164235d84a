// Stand-in for Epic Fight: Joint, a bone of an armature with its offset from the parent joint.
package yesman.epicfight.api.animation;

import java.util.ArrayList;
import java.util.List;

import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Joint {
    public static final Joint EMPTY = new Joint("empty", -1, new OpenMatrix4f());

    private final String name;
    private final int id;
    private final OpenMatrix4f localTransform;
    private final List<Joint> children = new ArrayList<>();
    private Joint parent;

    public Joint(String name, int id, OpenMatrix4f localTransform) {
        this.name = name;
        this.id = id;
        this.localTransform = localTransform;
    }

    public Joint addSubJoint(Joint child) {
        children.add(child);
        child.parent = this;
        return child;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public Joint getParent() {
        return parent;
    }

    public List<Joint> getSubJoints() {
        return children;
    }

    public OpenMatrix4f getLocalTransform() {
        return localTransform;
    }
}
