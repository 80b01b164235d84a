// Stand-in for Epic Fight: EntityState, what an entity may do now, read from the playing animation's time pairs.
package yesman.epicfight.api.animation.types;

import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

import yesman.epicfight.api.utils.AttackResult;

public class EntityState {
    public static final class StateFactor<T> {
        private final String name;
        private final T defaultValue;

        public StateFactor(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public T defaultValue() {
            return defaultValue;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final StateFactor<Boolean> TURNING_LOCKED = new StateFactor<>("turning_locked", false);
    public static final StateFactor<Boolean> MOVEMENT_LOCKED = new StateFactor<>("movement_locked", false);
    public static final StateFactor<Boolean> UPDATE_LIVING_MOTION = new StateFactor<>("update_living_motion", true);
    public static final StateFactor<Boolean> INACTION = new StateFactor<>("inaction", false);
    public static final StateFactor<Boolean> COMBO_ATTACKS_DOABLE = new StateFactor<>("combo_attacks_doable", true);
    public static final StateFactor<Boolean> SKILL_EXECUTABLE = new StateFactor<>("skill_executable", true);
    public static final StateFactor<Boolean> INVULNERABLE = new StateFactor<>("invulnerable", false);

    public static final EntityState DEFAULT_STATE = new EntityState(Map.of());

    private final Map<StateFactor<?>, Object> states;

    public EntityState(Map<StateFactor<?>, Object> states) {
        this.states = states;
    }

    @SuppressWarnings("unchecked")
    public <T> T getState(StateFactor<T> factor) {
        Object value = states.get(factor);
        return value == null ? factor.defaultValue() : (T) value;
    }

    public boolean turningLocked() {
        return getState(TURNING_LOCKED);
    }

    public boolean movementLocked() {
        return getState(MOVEMENT_LOCKED);
    }

    public boolean updateLivingMotion() {
        return getState(UPDATE_LIVING_MOTION);
    }

    public boolean inaction() {
        return getState(INACTION);
    }

    public boolean canBasicAttack() {
        return getState(COMBO_ATTACKS_DOABLE);
    }

    public boolean canUseSkill() {
        return getState(SKILL_EXECUTABLE);
    }

    public boolean invulnerable() {
        return getState(INVULNERABLE);
    }

    /** An invulnerable state blocks the hit; otherwise it lands. */
    public AttackResult attackResult(DamageSource source) {
        return invulnerable() ? AttackResult.blocked(0.0F) : AttackResult.success(0.0F);
    }
}
