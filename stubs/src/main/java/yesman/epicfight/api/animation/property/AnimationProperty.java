// Stand-in for Epic Fight: AnimationProperty, only what the mod calls.
package yesman.epicfight.api.animation.property;

public class AnimationProperty {
    public static class ActionAnimationProperty {
    }
    public static class AttackAnimationProperty {
    }
    public static class AttackPhaseProperty {
    }
    public static class PlaybackSpeedModifier {
    }
    public static class StaticAnimationProperty {
    }
}
