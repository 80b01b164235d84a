// Stand-in for Epic Fight: DynamicAnimation, only what the mod calls.
package yesman.epicfight.api.animation.types;

public class DynamicAnimation {
}
