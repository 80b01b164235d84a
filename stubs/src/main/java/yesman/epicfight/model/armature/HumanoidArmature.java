// Stand-in for Epic Fight: HumanoidArmature, the biped skeleton.
package yesman.epicfight.model.armature;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class HumanoidArmature extends Armature {
    public final Joint thighR;
    public final Joint legR;
    public final Joint thighL;
    public final Joint legL;
    public final Joint torso;
    public final Joint chest;
    public final Joint head;
    public final Joint armR;
    public final Joint handR;
    public final Joint toolR;
    public final Joint armL;
    public final Joint handL;
    public final Joint toolL;

    public HumanoidArmature(String name, Joint root) {
        super(name, root);
        this.thighR = searchJointByName("Thigh_R");
        this.legR = searchJointByName("Leg_R");
        this.thighL = searchJointByName("Thigh_L");
        this.legL = searchJointByName("Leg_L");
        this.torso = searchJointByName("Torso");
        this.chest = searchJointByName("Chest");
        this.head = searchJointByName("Head");
        this.armR = searchJointByName("Arm_R");
        this.handR = searchJointByName("Hand_R");
        this.toolR = searchJointByName("Tool_R");
        this.armL = searchJointByName("Arm_L");
        this.handL = searchJointByName("Hand_L");
        this.toolL = searchJointByName("Tool_L");
    }

    // Offsets in blocks, model space: +Y up, the body faces -Z, its right side is +X (player model proportions).
    public static HumanoidArmature biped() {
        // Built in code with fixed joint offsets, unlike Epic Fight, which reads the biped's
        // joints and their transforms from a model asset file.
        int[] id = {0};
        Joint root = joint("Root", id, 0, 0, 0);
        Joint thighR = root.addSubJoint(joint("Thigh_R", id, 0.125F, 0.75F, 0));
        thighR.addSubJoint(joint("Leg_R", id, 0, -0.375F, 0));
        Joint thighL = root.addSubJoint(joint("Thigh_L", id, -0.125F, 0.75F, 0));
        thighL.addSubJoint(joint("Leg_L", id, 0, -0.375F, 0));
        Joint torso = root.addSubJoint(joint("Torso", id, 0, 0.75F, 0));
        Joint chest = torso.addSubJoint(joint("Chest", id, 0, 0.375F, 0));
        chest.addSubJoint(joint("Head", id, 0, 0.375F, 0));
        arm(chest, id, "R", 1.0F);
        arm(chest, id, "L", -1.0F);
        return new HumanoidArmature("biped", root);
    }

    private static void arm(Joint chest, int[] id, String side, float sign) {
        Joint shoulder = chest.addSubJoint(joint("Shoulder_" + side, id, 0.3125F * sign, 0.25F, 0));
        Joint arm = shoulder.addSubJoint(joint("Arm_" + side, id, 0, -0.375F, 0));
        Joint hand = arm.addSubJoint(joint("Hand_" + side, id, 0, -0.25F, 0));
        hand.addSubJoint(joint("Tool_" + side, id, 0, -0.125F, 0));
    }

    private static Joint joint(String name, int[] id, float x, float y, float z) {
        return new Joint(name, id[0]++, OpenMatrix4f.createTranslation(x, y, z));
    }
}
