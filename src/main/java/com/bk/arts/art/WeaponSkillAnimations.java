package com.bk.arts.art;

import com.bk.arts.client.MoonTrails;
import com.bk.arts.compat.LegacyCombatStats;
import com.bk.arts.vfx.effect.AimLock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.collider.MultiOBBCollider;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.world.damagesource.StunType;

/**
 * The BK weapon skill clips: Carian Piercer (charge and four draw stages), Elemental Strike
 * (spew, its fire variant and the strike), Elemental Slash, Lion's Claw, Sword Dance and the
 * two Spinning Slashes. Clips with a legacy combat profile take their contact windows from
 * {@link LegacyCombatProfiles}, so {@link LegacyCombatStats#apply} accepts them.
 */
public final class WeaponSkillAnimations {
    public static AnimationManager.AnimationAccessor<StaticAnimation> PIERCER_CHARGE;
    public static AnimationManager.AnimationAccessor<ActionAnimation> ELEMENTAL_SPEW;
    public static AnimationManager.AnimationAccessor<ActionAnimation> FLAMING_STRIKE_PART1;
    public static AnimationManager.AnimationAccessor<AttackAnimation> ELEMENTAL_STRIKE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> ELEMENTAL_SLASH;
    public static AnimationManager.AnimationAccessor<AttackAnimation> LIONS_CLAW;
    public static AnimationManager.AnimationAccessor<AttackAnimation> SWORD_DANCE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> SPINNING_SLASH_1;
    public static AnimationManager.AnimationAccessor<AttackAnimation> SPINNING_SLASH_2;
    /** Carian Piercer thrusts, one per draw stage (0 to 3). */
    private static final List<AnimationManager.AnimationAccessor<AttackAnimation>> PIERCER_ATTACKS =
            new ArrayList<>(4);

    private static final String PREFIX = "biped/greatsword/biped_greatsword_weapon_art_";
    private static final float TRANSITION = 0.15F;
    /** Held time of a full piercer charge (BkWeaponSkills fires it on its own after 16 ticks). */
    private static final float PIERCER_HOLD = 0.8F;
    /** Chain point of the spew and the first spin: their follow-ups open after 20 ticks. */
    private static final float FOLLOW_UP_CHAIN = 1.0F;
    /** How far ahead of the caster Lion's Claw brings the blade down. */
    private static final double SHATTER_REACH = 2.5D;
    private static final Collider THRUST = new MultiOBBCollider(3, 0.4D, 0.5D, 1.8D, 0.0D, 0.0D, -1.4D);

    private WeaponSkillAnimations() {
    }

    static void build(AnimationManager.AnimationBuilder builder) {
        HumanoidArmature arm = Armatures.BIPED.get();

        // Piercer hold: rooted and unable to combo while drawing; skills stay usable, since the
        // release is checked against them when it fires.
        PIERCER_CHARGE = builder.nextAccessor(PREFIX + "carian_piercer_charge", accessor -> {
            StaticAnimation anim = new StaticAnimation(TRANSITION, true, accessor, Armatures.BIPED);
            anim.newTimePair(0.0F, PIERCER_HOLD).addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true);
            anim.newTimePair(0.0F, PIERCER_HOLD).addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false);
            anim.newTimePair(0.0F, PIERCER_HOLD).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
            return anim;
        });
        PIERCER_ATTACKS.clear();
        for (int stage = 0; stage < 4; stage++) {
            final int s = stage;
            PIERCER_ATTACKS.add(builder.nextAccessor(PREFIX + "carian_piercer_attack_" + s, accessor ->
                    legacy(accessor, arm, "carian_piercer_attack_" + s, piercer(s), 0.7F, 0.7F,
                            s == 3 ? StunType.KNOCKDOWN : StunType.LONG)));
        }

        // Spew and its fire variant: the damage is the sweep released from tick 12 to 18.
        ELEMENTAL_SPEW = builder.nextAccessor(PREFIX + "elemental_spew", WeaponSkillAnimations::spew);
        FLAMING_STRIKE_PART1 = builder.nextAccessor(PREFIX + "flaming_strike_part1", WeaponSkillAnimations::spew);

        // Strike and slash: one wide swing around their morph ticks (12 and 11).
        ELEMENTAL_STRIKE = builder.nextAccessor(PREFIX + "elemental_strike",
                accessor -> swing(accessor, arm, 0.5F, 0.65F, 1.3F, 1.2F, 1.6F));
        ELEMENTAL_SLASH = builder.nextAccessor(PREFIX + "elemental_slash",
                accessor -> swing(accessor, arm, 0.45F, 0.6F, 1.3F, 1.2F, 1.6F));

        LIONS_CLAW = builder.nextAccessor(PREFIX + "lions_claw",
                accessor -> legacy(accessor, arm, "lions_claw", ArtColliders.WIDE, 1.75F, 1.6F, StunType.LONG));
        SWORD_DANCE = builder.nextAccessor(PREFIX + "sword_dance",
                accessor -> legacy(accessor, arm, "sword_dance", ArtColliders.WIDE, 1.8F, 1.65F, StunType.LONG));
        SPINNING_SLASH_1 = builder.nextAccessor(PREFIX + "spinning_slash1",
                accessor -> legacy(accessor, arm, "spinning_slash1", ArtColliders.WIDE, 1.1F, FOLLOW_UP_CHAIN, StunType.LONG));
        SPINNING_SLASH_2 = builder.nextAccessor(PREFIX + "spinning_slash2",
                accessor -> legacy(accessor, arm, "spinning_slash2", ArtColliders.WIDE, 1.45F, 1.3F, StunType.LONG));
    }

    /** The piercer thrust of a draw stage (clamped to 0..3); null before the build. */
    public static AnimationManager.AnimationAccessor<AttackAnimation> piercerAttack(int stage) {
        if (PIERCER_ATTACKS.isEmpty()) return null;
        return PIERCER_ATTACKS.get(Math.max(0, Math.min(PIERCER_ATTACKS.size() - 1, stage)));
    }

    /** The draw stage of a piercer thrust clip, or -1 for any other clip (or none). */
    public static int piercerStageOf(AssetAccessor<? extends StaticAnimation> anim) {
        if (anim == null) return -1;
        for (int stage = 0; stage < PIERCER_ATTACKS.size(); stage++) {
            if (anim.equals(PIERCER_ATTACKS.get(stage))) return stage;
        }
        return -1;
    }

    /** Where Lion's Claw lands: on the ground, {@link #SHATTER_REACH} blocks along the caster's aim. */
    public static Vec3 shatterPoint(LivingEntity caster) {
        return caster.position().add(AimLock.placementLook(caster).scale(SHATTER_REACH));
    }

    /** The thrust's blade grows with the draw stage, like the spectral greatsword it shows. */
    private static Collider piercer(int stage) {
        return stage == 0 ? THRUST
                : new MultiOBBCollider(3, 0.4D, 0.5D, 1.8D + 0.4D * stage, 0.0D, 0.0D, -1.4D - 0.4D * stage);
    }

    private static ActionAnimation spew(AnimationManager.AnimationAccessor<ActionAnimation> accessor) {
        ActionAnimation anim = new ActionAnimation(TRANSITION, accessor, Armatures.BIPED);
        anim.newTimePair(0.0F, FOLLOW_UP_CHAIN).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
        anim.newTimePair(0.0F, FOLLOW_UP_CHAIN).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
        anim.newTimePair(0.0F, 0.9F).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
        return anim;
    }

    private static AttackAnimation swing(AnimationManager.AnimationAccessor<AttackAnimation> accessor, HumanoidArmature arm,
                                         float contactStart, float contactEnd, float recovery, float chain, float end) {
        AttackAnimation anim = new AttackAnimation(TRANSITION, accessor, Armatures.BIPED,
                new AttackAnimation.Phase(0.0F, contactStart, contactStart, contactEnd, recovery, end,
                        InteractionHand.MAIN_HAND, arm.toolR, ArtColliders.WIDE));
        locks(anim, contactStart, recovery, chain, StunType.LONG);
        return anim;
    }

    /**
     * A clip whose phases are the legacy profile's contacts, in order: each phase opens and
     * closes on its contact and lasts to the contact's phase end; the last one recovers at
     * {@code recovery}. The profile's health multipliers are applied on top.
     */
    private static AttackAnimation legacy(AnimationManager.AnimationAccessor<AttackAnimation> accessor, HumanoidArmature arm,
                                          String id, Collider collider, float recovery, float chain, StunType stun) {
        List<LegacyCombatProfiles.Contact> contacts = LegacyCombatProfiles.byId(id).contacts();
        AttackAnimation.Phase[] phases = new AttackAnimation.Phase[contacts.size()];
        float start = 0.0F;
        for (int i = 0; i < phases.length; i++) {
            LegacyCombatProfiles.Contact c = contacts.get(i);
            float end = (float) c.phaseEnd();
            phases[i] = new AttackAnimation.Phase(start, (float) c.open(), (float) c.open(), (float) c.close(),
                    i == phases.length - 1 ? recovery : end, end, InteractionHand.MAIN_HAND, arm.toolR, collider);
            start = end;
        }
        AttackAnimation anim = new AttackAnimation(TRANSITION, accessor, Armatures.BIPED, phases);
        locks(anim, (float) contacts.get(0).open(), recovery, chain, stun);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MoonTrails.likeAnAttack(anim, 8);
        }
        LegacyCombatStats.apply(anim, id);
        return anim;
    }

    /** Combos and skills blocked until {@code chain}, turning locked from the first contact to recovery. */
    private static void locks(AttackAnimation anim, float firstContact, float recovery, float chain, StunType stun) {
        anim.newTimePair(0.0F, chain).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
        anim.newTimePair(0.0F, chain).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
        anim.newTimePair(firstContact, recovery).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
        anim.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
        anim.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0F);
        anim.addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, stun);
    }
}
