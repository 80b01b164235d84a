// Stand-in for Epic Fight: EpicFightDamageSource, a damage source carrying the attack animation, stun and damage modifiers.
package yesman.epicfight.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.utils.math.ValueModifier;

/**
 * Copies a given source's damage type and entities, and adds an attack animation, a stun type that
 * starts as SHORT, and damage modifiers that are applied in the order they were attached.
 */
public class EpicFightDamageSource extends DamageSource {
    private AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;
    private StunType stunType = StunType.SHORT;
    private final List<ValueModifier> damageModifiers = new ArrayList<>();

    public EpicFightDamageSource(DamageSource source) {
        super(source.typeHolder(), source.getDirectEntity(), source.getEntity());
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAnimation() {
        return animation;
    }

    public EpicFightDamageSource setAnimation(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        this.animation = animation;
        return this;
    }

    public StunType getStunType() {
        return stunType;
    }

    public EpicFightDamageSource setStunType(StunType stunType) {
        this.stunType = stunType;
        return this;
    }

    public EpicFightDamageSource attachDamageModifier(ValueModifier modifier) {
        damageModifiers.add(modifier);
        return this;
    }

    public List<ValueModifier> getDamageModifiers() {
        return damageModifiers;
    }

    /** The base damage through every attached modifier, in order. */
    public float applyDamageModifiers(float damage) {
        for (ValueModifier modifier : damageModifiers) damage = modifier.apply(damage);
        return damage;
    }
}
