// Stand-in for Epic Fight: LivingMotions, only what the mod calls.
package yesman.epicfight.api.animation;

public class LivingMotions {
}
