// Stand-in for Epic Fight: HitAnimation, only what the mod calls.
package yesman.epicfight.api.animation.types;

public class HitAnimation {
}
