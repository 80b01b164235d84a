// Stand-in for Epic Fight: JointMask, the joint masks of layered animations; JointMaskSet names the joints one drives.
package yesman.epicfight.api.client.animation.property;

import java.util.Set;

public final class JointMask {
    private JointMask() {
    }

    public static final class JointMaskSet {
        private final Set<String> joints;

        JointMaskSet(String... joints) {
            this.joints = Set.of(joints);
        }
    }
}
