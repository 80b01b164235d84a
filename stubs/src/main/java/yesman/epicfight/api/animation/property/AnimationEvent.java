// Stand-in for Epic Fight: AnimationEvent, only what the mod calls.
package yesman.epicfight.api.animation.property;

public class AnimationEvent {
    public static class InTimeEvent {
    }
    public static class Side {
    }
    public static class SimpleEvent {
    }
}
