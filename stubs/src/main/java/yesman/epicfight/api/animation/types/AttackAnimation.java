// Stand-in for Epic Fight: AttackAnimation, an action whose phases hurt what their colliders touch during contact.
package yesman.epicfight.api.animation.types;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

import com.epicfightaddon.api.ExternalHitPoise;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.property.AnimationProperty.AttackAnimationProperty;
import yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

public class AttackAnimation extends ActionAnimation {
    public final Phase[] phases;

    public AttackAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends AttackAnimation> accessor,
                           AssetAccessor<? extends Armature> armature, Phase... phases) {
        super(transitionTime, accessor, armature);
        this.phases = phases;
        // Combos and skills wait for each phase's recovery.
        for (Phase phase : phases) {
            newTimePair(phase.start, phase.recovery)
                    .addState(EntityState.COMBO_ATTACKS_DOABLE, false)
                    .addState(EntityState.SKILL_EXECUTABLE, false);
        }
    }

    /** A phase property set on the animation applies to every phase. */
    @Override
    public <V> StaticAnimation addProperty(AnimationProperty<V> property, V value) {
        if (property instanceof AttackPhaseProperty<V> phaseProperty) {
            for (Phase phase : phases) phase.addProperty(phaseProperty, value);
            return this;
        }
        return super.addProperty(property, value);
    }

    @Override
    protected float authoredTime() {
        float max = super.authoredTime();
        for (Phase phase : phases) max = Math.max(max, phase.end);
        return max;
    }

    /** 1 + (attack speed / basis - 1) * factor; 1 without a basis. */
    @Override
    public float getPlaySpeed(LivingEntityPatch<?> entitypatch, DynamicAnimation animation) {
        float factor = getProperty(AttackAnimationProperty.ATTACK_SPEED_FACTOR).orElse(1.0F);
        Float basis = getProperty(AttackAnimationProperty.BASIS_ATTACK_SPEED).orElse(null);
        if (entitypatch == null || basis == null || basis <= 0.0F || factor == 0.0F) return 1.0F;
        AttributeInstance speed = entitypatch.getOriginal().getAttribute(Attributes.ATTACK_SPEED);
        if (speed == null) return 1.0F;
        return Math.max(0.05F, 1.0F + ((float) speed.getValue() / basis - 1.0F) * factor);
    }

    @Override
    public void begin(LivingEntityPatch<?> entitypatch) {
        entitypatch.clearAttackedEntities();
        super.begin(entitypatch);
    }

    @Override
    public void tick(LivingEntityPatch<?> entitypatch) {
        super.tick(entitypatch);
        if (entitypatch.isLogicalClient()) return;
        AnimationPlayer player = entitypatch.getAnimator().getPlayerFor(null);
        float prev = player.getPrevElapsedTime();
        float now = player.getElapsedTime();
        for (int i = 0; i < phases.length; i++) {
            Phase phase = phases[i];
            if (now >= phase.preDelay && prev <= phase.contact) hurtCollidingEntities(entitypatch, i, phase);
        }
    }

    public EpicFightDamageSource getEpicFightDamageSource(DamageSource source, LivingEntityPatch<?> entitypatch, Entity target, Phase phase) {
        EpicFightDamageSource damageSource = new EpicFightDamageSource(source);
        damageSource.setAnimation(accessor);
        damageSource.setStunType(phase.getProperty(AttackPhaseProperty.STUN_TYPE).orElse(StunType.SHORT));
        phase.getProperty(AttackPhaseProperty.DAMAGE_MODIFIER).ifPresent(damageSource::attachDamageModifier);
        return damageSource;
    }

    protected void hurtCollidingEntities(LivingEntityPatch<?> entitypatch, int phaseIndex, Phase phase) {
        LivingEntity attacker = entitypatch.getOriginal();
        Level level = attacker.level();
        Armature armature = entitypatch.getArmature();
        Pose pose = entitypatch.getAnimator().getPose(1.0F);
        OpenMatrix4f world = OpenMatrix4f.createTranslation((float) attacker.getX(), (float) attacker.getY(), (float) attacker.getZ())
                .rotateDeg(180.0F, Vec3f.Y_AXIS).mulBack(entitypatch.getModelMatrix(1.0F));
        for (JointColliderPair pair : phase.colliders) {
            Collider collider = pair.collider;
            if (collider == null) {
                CapabilityItem item = entitypatch.getHoldingItemCapability(phase.hand);
                collider = item == null ? null : item.getWeaponCollider();
            }
            if (collider == null) continue;
            OpenMatrix4f jointWorld = armature.getBoundTransformFor(pose, pair.joint).mulFront(world);
            AABB area = collider.getWorldBounds(jointWorld);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area)) {
                if (target == attacker || !target.isAlive() || !entitypatch.markAttacked(phaseIndex, target)) continue;
                DamageSource base = attacker instanceof Player player ? level.damageSources().playerAttack(player)
                        : level.damageSources().mobAttack(attacker);
                EpicFightDamageSource source = getEpicFightDamageSource(base, entitypatch, target, phase);
                AttributeInstance attack = attacker.getAttribute(Attributes.ATTACK_DAMAGE);
                float damage = source.applyDamageModifiers(attack == null ? 1.0F : (float) attack.getValue());
                boolean hurt = target.hurt(source, damage);
                if (hurt && ModList.get().isLoaded("epicfight_poise")) {
                    ExternalHitPoise.melee(target, attacker, this);
                }
            }
        }
    }

    public static class JointColliderPair {
        public final Joint joint;
        public final Collider collider;

        private JointColliderPair(Joint joint, Collider collider) {
            this.joint = joint;
            this.collider = collider;
        }

        /** A null collider means the collider of the weapon in the phase's hand. */
        public static JointColliderPair of(Joint joint, Collider collider) {
            return new JointColliderPair(joint, collider);
        }
    }

    public static class Phase {
        public final float start;
        public final float antic;
        public final float preDelay;
        public final float contact;
        public final float recovery;
        public final float end;
        public final InteractionHand hand;
        public final JointColliderPair[] colliders;
        private final Map<AttackPhaseProperty<?>, Object> properties = new HashMap<>();

        public Phase(float start, float antic, float preDelay, float contact, float recovery, float end,
                     InteractionHand hand, Joint joint, Collider collider) {
            this(start, antic, preDelay, contact, recovery, end, hand, JointColliderPair.of(joint, collider));
        }

        public Phase(float start, float antic, float preDelay, float contact, float recovery, float end,
                     InteractionHand hand, JointColliderPair... colliders) {
            this.start = start;
            this.antic = antic;
            this.preDelay = preDelay;
            this.contact = contact;
            this.recovery = recovery;
            this.end = end;
            this.hand = hand;
            this.colliders = colliders;
        }

        public <V> Phase addProperty(AttackPhaseProperty<V> property, V value) {
            properties.put(property, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <V> Optional<V> getProperty(AttackPhaseProperty<V> property) {
            return Optional.ofNullable((V) properties.get(property));
        }
    }
}
