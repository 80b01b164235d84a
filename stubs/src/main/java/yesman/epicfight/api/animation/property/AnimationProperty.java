// Stand-in for Epic Fight: AnimationProperty, typed keys of the values an animation or attack phase carries.
package yesman.epicfight.api.animation.property;

import java.util.List;

import net.minecraft.sounds.SoundEvent;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

public class AnimationProperty<T> {
    private final String name;

    protected AnimationProperty(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Changes the play speed the animator computed for this tick. */
    @FunctionalInterface
    public interface PlaybackSpeedModifier {
        float modify(DynamicAnimation self, LivingEntityPatch<?> entitypatch, float speed, float prevElapsedTime, float elapsedTime);
    }

    public static class StaticAnimationProperty<T> extends AnimationProperty<T> {
        public static final StaticAnimationProperty<PlaybackSpeedModifier> PLAY_SPEED_MODIFIER = new StaticAnimationProperty<>("play_speed_modifier");
        public static final StaticAnimationProperty<List<AnimationEvent.SimpleEvent>> ON_BEGIN_EVENTS = new StaticAnimationProperty<>("on_begin_events");
        public static final StaticAnimationProperty<List<AnimationEvent.SimpleEvent>> ON_END_EVENTS = new StaticAnimationProperty<>("on_end_events");

        public StaticAnimationProperty(String name) {
            super(name);
        }
    }

    public static class ActionAnimationProperty<T> extends AnimationProperty<T> {
        public static final ActionAnimationProperty<TimePairList> MOVE_TIME = new ActionAnimationProperty<>("move_time");
        public static final ActionAnimationProperty<Boolean> MOVE_ON_LINK = new ActionAnimationProperty<>("move_on_link");

        public ActionAnimationProperty(String name) {
            super(name);
        }
    }

    public static class AttackAnimationProperty<T> extends AnimationProperty<T> {
        public static final AttackAnimationProperty<Float> BASIS_ATTACK_SPEED = new AttackAnimationProperty<>("basis_attack_speed");
        public static final AttackAnimationProperty<Float> ATTACK_SPEED_FACTOR = new AttackAnimationProperty<>("attack_speed_factor");

        public AttackAnimationProperty(String name) {
            super(name);
        }
    }

    public static class AttackPhaseProperty<T> extends AnimationProperty<T> {
        public static final AttackPhaseProperty<ValueModifier> DAMAGE_MODIFIER = new AttackPhaseProperty<>("damage_modifier");
        public static final AttackPhaseProperty<StunType> STUN_TYPE = new AttackPhaseProperty<>("stun_type");
        public static final AttackPhaseProperty<SoundEvent> SWING_SOUND = new AttackPhaseProperty<>("swing_sound");

        public AttackPhaseProperty(String name) {
            super(name);
        }
    }
}
