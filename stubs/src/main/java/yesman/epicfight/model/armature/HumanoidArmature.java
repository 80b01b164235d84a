// Stand-in for Epic Fight: HumanoidArmature, only what the mod calls.
package yesman.epicfight.model.armature;

public class HumanoidArmature {
}
