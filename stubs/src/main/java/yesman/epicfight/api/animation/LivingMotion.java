// Stand-in for Epic Fight: LivingMotion, a kind of locomotion an entity can be in.
package yesman.epicfight.api.animation;

public interface LivingMotion {
    String name();
}
