// Stand-in for Epic Fight: AnimationManager, only what the mod calls.
package yesman.epicfight.api.animation;

public class AnimationManager {
    public static class AnimationAccessor<T> {
    }
    public static class AnimationBuilder {
    }
}
