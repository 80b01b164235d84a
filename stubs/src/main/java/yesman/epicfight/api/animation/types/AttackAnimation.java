// Stand-in for Epic Fight: AttackAnimation, only what the mod calls.
package yesman.epicfight.api.animation.types;

public class AttackAnimation {
    public static class JointColliderPair {
    }
    public static class Phase {
    }
}
