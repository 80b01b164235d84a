// Stand-in for Epic Fight: JointMaskEntry, the joints a layered animation drives.
package yesman.epicfight.api.client.animation;

import java.util.Set;

public final class JointMaskEntry {
    public static final Set<String> BIPED_UPPER_JOINTS_WITH_ROOT = Set.of("Root", "Torso", "Chest", "Head",
            "Shoulder_R", "Arm_R", "Hand_R", "Tool_R", "Shoulder_L", "Arm_L", "Hand_L", "Tool_L");

    private final Set<String> defaultMask;

    private JointMaskEntry(Set<String> defaultMask) {
        this.defaultMask = defaultMask;
    }

    public Set<String> getDefaultMask() {
        return defaultMask;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Set<String> defaultMask = Set.of();

        public Builder defaultMask(Set<String> joints) {
            this.defaultMask = joints;
            return this;
        }

        public JointMaskEntry create() {
            return new JointMaskEntry(defaultMask);
        }
    }
}
