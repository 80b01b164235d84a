// Stand-in for Epic Fight: StaticAnimation, only what the mod calls.
package yesman.epicfight.api.animation.types;

public class StaticAnimation {
}
