// Stand-in for Epic Fight: JointMaskEntry, the joints a layered animation drives.
package yesman.epicfight.api.client.animation.property;

public final class JointMaskEntry {
    public static final JointMask.JointMaskSet BIPED_UPPER_JOINTS_WITH_ROOT = new JointMask.JointMaskSet("Root", "Torso",
            "Chest", "Head", "Shoulder_R", "Arm_R", "Hand_R", "Tool_R", "Shoulder_L", "Arm_L", "Hand_L", "Tool_L");

    private final JointMask.JointMaskSet defaultMask;

    private JointMaskEntry(JointMask.JointMaskSet defaultMask) {
        this.defaultMask = defaultMask;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private JointMask.JointMaskSet defaultMask;

        public Builder defaultMask(JointMask.JointMaskSet joints) {
            this.defaultMask = joints;
            return this;
        }

        public JointMaskEntry create() {
            return new JointMaskEntry(defaultMask);
        }
    }
}
