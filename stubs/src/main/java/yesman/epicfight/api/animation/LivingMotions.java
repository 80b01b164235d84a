// Stand-in for Epic Fight: LivingMotions, the built-in locomotion kinds.
package yesman.epicfight.api.animation;

public enum LivingMotions implements LivingMotion {
    IDLE, WALK, RUN, CHASE, SNEAK, JUMP, FALL, LANDING_RECOVERY, KNEEL
}
