// Stand-in for Epic Fight: LivingMotion, only what the mod calls.
package yesman.epicfight.api.animation;

public class LivingMotion {
}
