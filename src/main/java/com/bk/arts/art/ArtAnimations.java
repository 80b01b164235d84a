/*
 * Builds and registers the Epic Fight clips for the brace-and-strike chain, the weapon-art stances
 * and the greatsword weapon arts, and stores each one in a public static accessor. init only hooks
 * an AnimationRegistryEvent listener. When that event fires, register runs the sibling builders
 * and then fills every accessor here through the shared builders familyStanceAttack, art and
 * stanceAttack, which set phase timings, state windows, damage and stun. The accessors stay null
 * until then, so isOwnClip has to tolerate null. Trail and layer hooks run only on the physical
 * client, while server-side timed events send the brace notification and trigger Groundshatter's
 * ground fractures.
 */
package com.bk.arts.art;

import com.bk.arts.client.ArtTrails;
import com.bk.arts.client.MoonTrails;
import com.bk.arts.client.TrailOverrides;
import com.bk.arts.client.UpperHoldLayer;
import com.bk.arts.compat.LegacyCombatStats;
import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.effect.AimLock;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.collider.MultiOBBCollider;
import yesman.epicfight.api.forgeevent.AnimationRegistryEvent;
import yesman.epicfight.api.utils.LevelUtil;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.damagesource.StunType;

/**
 * All Brace, stance and Weapon Art animations: the two-clip brace chain, the rest stance clips,
 * the per-family stance clips, and the greatsword weapon arts (Groundshatter / Impaling Thrust /
 * Vacuum Slash / Vortex).
 */
public final class ArtAnimations
{
    /**
     * Every accessor below is null until the listener added by init runs register, which assigns
     * each one once.
     */
    public static AnimationManager.AnimationAccessor<ActionAnimation> STOMP_BRACE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> STOMP_ATTACK;
    public static AnimationManager.AnimationAccessor<StaticAnimation> STANCE_HOLD;
    public static AnimationManager.AnimationAccessor<MovementAnimation> STANCE_WALK;
    /**
     * Both rest-stance attacks come from stanceAttack with identical arguments, so they differ
     * only in the asset path they load.
     */
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> STANCE_ATTACK1;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> STANCE_ATTACK2;
    /** Same pose as {@link #STANCE_HOLD}, with the upper-body hold layer applied on the client. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> STANCE_HOLD_UPPER;
    // Greatsword and Katana stance clips on their own slots, so their poses and timings can
    // differ from the rest stance.
    public static AnimationManager.AnimationAccessor<StaticAnimation> GS_STANCE_HOLD;
    /**
     * Like STANCE_HOLD_UPPER, these two upper-layer holds are left out of isOwnClip's list.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> GS_STANCE_HOLD_UPPER;
    public static AnimationManager.AnimationAccessor<StaticAnimation> KATANA_STANCE_HOLD_UPPER;
    public static AnimationManager.AnimationAccessor<MovementAnimation> GS_STANCE_WALK;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> GS_STANCE_ATTACK1;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> GS_STANCE_ATTACK2;
    /**
     * KATANA_STANCE_ENTER is the only non-looping static clip here, and it blends in over 0.05s.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> KATANA_STANCE_ENTER;
    public static AnimationManager.AnimationAccessor<StaticAnimation> KATANA_STANCE_HOLD;
    public static AnimationManager.AnimationAccessor<MovementAnimation> KATANA_STANCE_WALK;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> KATANA_STANCE_ATTACK1;
    public static AnimationManager.AnimationAccessor<ComboAttackAnimation> KATANA_STANCE_ATTACK2;
    /**
     * The greatsword weapon-art clips are built in registerAshes.
     */
    public static AnimationManager.AnimationAccessor<AttackAnimation> GROUNDSHATTER;
    public static AnimationManager.AnimationAccessor<AttackAnimation> IMPALING_THRUST;
    public static AnimationManager.AnimationAccessor<AttackAnimation> VACUUM_SLASH;
    public static AnimationManager.AnimationAccessor<StaticAnimation> VORTEX_PREPARE;
    public static AnimationManager.AnimationAccessor<AttackAnimation> VORTEX_ATTACK;

    /**
     * This is the blend-in time in seconds for clips that don't pass their own. The greatsword
     * stance clips use 0.3, the katana clips 0.15 or 0.05, and the Vortex attack uses
     * VORTEX_TRANSITION.
     */
    private static final float TRANSITION = 0.15F;
    /**
     * Time into STOMP_BRACE at which BRACE_READY fires on the server.
     */
    public static final float BRACE_CHAIN = 0.2F;
    private static final float BRACE_ANTIC = 0.25F;
    private static final float BRACE_END = 1.65F;
    private static final float BRACE_ROOT_END = 1.2F;
    /**
     * The UPPERCUT_* values drive STOMP_ATTACK: its wind-up ends and its turning lock starts at
     * 0.2s, and its damage is multiplied by 2.5.
     */
    private static final float UPPERCUT_ANTIC = 0.2F;
    private static final float UPPERCUT_DAMAGE = 2.5F;
    private static final float ATTACK_END = 1.65F;
    /**
     * The STANCE1_* values time both rest-stance attacks. PRE_DELAY (0.55) is the contact start
     * and CONTACT (0.75) the contact end. Recovery runs to 1.05, combos and skills reopen at CHAIN
     * (1.25), and the clip ends at 1.65.
     */
    private static final float STANCE1_PRE_DELAY = 0.55F;
    private static final float STANCE1_CONTACT = 0.75F;
    private static final float STANCE1_RECOVERY = 1.05F;
    private static final float STANCE1_CHAIN = 1.25F;
    private static final float STANCE1_END = 1.65F;

    /** True when {@code animation} is one of this class's registered clips (the upper-layer holds excepted). */
    public static boolean isOwnClip(Object animation)
    {
        if (animation == null) return false;
        // The array is rebuilt on every call, so it reads the fields' current values. Matching is
        // by identity against each accessor's get().
        for (AnimationManager.AnimationAccessor<?> own : new AnimationManager.AnimationAccessor<?>[]{STOMP_BRACE, STOMP_ATTACK,
                STANCE_HOLD, STANCE_WALK, STANCE_ATTACK1, STANCE_ATTACK2,
                GS_STANCE_HOLD, GS_STANCE_WALK, GS_STANCE_ATTACK1, GS_STANCE_ATTACK2,
                KATANA_STANCE_ENTER, KATANA_STANCE_HOLD, KATANA_STANCE_WALK,
                KATANA_STANCE_ATTACK1, KATANA_STANCE_ATTACK2,
                GROUNDSHATTER, IMPALING_THRUST, VACUUM_SLASH,
                VORTEX_PREPARE, VORTEX_ATTACK})
        {
            // An accessor that is still null is skipped rather than dereferenced, so every call
            // before registration returns false.
            if (own != null && animation == own.get()) return true;
        }
        return false;
    }

    // Shared colliders for the weapon-art attacks.
    private static final Collider SLAM = new MultiOBBCollider(3, 0.8D, 0.8D, 1.6D, 0.0D, 0.0D, -1.2D);
    /**
     * SLAM is used by Groundshatter's second phase, LANCE by Impaling Thrust, ARC by Vacuum Slash
     * and SPIN by the Vortex attack.
     */
    private static final Collider LANCE = new MultiOBBCollider(3, 0.4D, 0.5D, 1.8D, 0.0D, 0.0D, -1.4D);
    private static final Collider ARC = new MultiOBBCollider(3, 1.0D, 0.8D, 1.7D, 0.0D, 0.0D, -1.2D);
    private static final Collider SPIN = new MultiOBBCollider(3, 0.9D, 0.7D, 1.5D, 0.0D, 0.0D, -1.1D);
    /**
     * GROUND_CRACK is the only collider built with 1 rather than 3 as its first argument.
     * Groundshatter's first phase attaches it to the root joint, not the weapon joint.
     */
    private static final Collider GROUND_CRACK = new MultiOBBCollider(1, 1.5D, 0.5D, 1.5D, 0.0D, 0.5D, -0.5D);
    /**
     * Blend-in for VORTEX_ATTACK, shorter than TRANSITION (0.1 against 0.15).
     */
    private static final float VORTEX_TRANSITION = 0.1F;
    /**
     * Three floats passed in index order to TrailOverrides.register for VORTEX_ATTACK's trail.
     */
    private static final float[] VORTEX_GOLD = {1.0F, 0.9F, 0.55F};
    /**
     * Base forward distance, in blocks, from the entity to a Groundshatter fracture. Each event
     * adds its forwardBlocks to it, for example 2.0 + (-0.75) = 1.25 for the first event.
     */
    private static final double SHATTER_OFFSET = 2.0D;
    // Tells the stomp tracker on the server that the brace has reached its chain point.
    private static final AnimationEvent.E0 BRACE_READY = (entityPatch, animation, params) -> {
        // The event is already registered for Side.SERVER, and this check also keeps the tracker
        // call off any client-side level.
        if (!entityPatch.getOriginal().level().isClientSide)
        {
            StompTracker.onBraceReady(entityPatch.getOriginal());
        }
    };

    private ArtAnimations()
    {
    }

    /** Registers every Brace / Weapon Art animation at Epic Fight's animation-build time. */
    public static void init(IEventBus modBus)
    {
        // Nothing is built here; the accessors are filled only when Epic Fight posts
        // AnimationRegistryEvent, and the builder is created with the id bks_weapon_arts.
        modBus.addListener((AnimationRegistryEvent event) -> event.newBuilder("bks_weapon_arts", ArtAnimations::register));
    }

    private static void register(AnimationManager.AnimationBuilder builder)
    {
        // The biped armature supplies the toolR and rootJoint joints that attack phases attach to.
        // It is fetched once and shared by every clip built below.
        HumanoidArmature arm = Armatures.BIPED.get();
        // The sibling builders run first on the same builder, before any clip in this class is
        // declared.
        MoonAnimations.build(builder);
        CrucibleAnimations.build(builder);
        WeaponSkillAnimations.build(builder);
        RosterAnimations.build(builder);

        // Brace: the body is rooted until BRACE_ROOT_END, turning is locked from BRACE_ANTIC to the
        // end, and combos/skills stay blocked until the chain point, where the server is notified.
        STOMP_BRACE = builder.nextAccessor("biped/arts/stomp_brace", accessor -> {
            // The brace has no attack phase; its only timed hook is BRACE_READY at BRACE_CHAIN.
            ActionAnimation anim = new ActionAnimation(TRANSITION, accessor, Armatures.BIPED);
            anim.newTimePair(0.0F, BRACE_ROOT_END).addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true);
            anim.newTimePair(0.0F, BRACE_ROOT_END).addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false);
            anim.newTimePair(0.0F, BRACE_ROOT_END).addStateRemoveOld(EntityState.INACTION, true);
            anim.newTimePair(BRACE_ANTIC, BRACE_END).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
            // These 0.2F windows match BRACE_CHAIN by value only, so changing the constant leaves
            // them at 0.2.
            anim.newTimePair(0.0F, 0.2F).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
            anim.newTimePair(0.0F, 0.2F).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
            anim.addEvents(AnimationEvent.InTimeEvent.create(BRACE_CHAIN, BRACE_READY, AnimationEvent.Side.SERVER));
            return anim;
        });

        // Follow-up strike after the brace, with a long stun.
        STOMP_ATTACK = builder.nextAccessor("biped/arts/stomp_attack", accessor -> {
            // The phase winds up to 0.2, makes contact from 0.6 to 0.85, recovers to 1.4 and ends
            // at 1.65. Combos and skills stay blocked to 1.25, which is after contact but before
            // recovery ends.
            AttackAnimation anim = new AttackAnimation(TRANSITION, accessor, Armatures.BIPED,
                    new AttackAnimation.Phase(0.0F, UPPERCUT_ANTIC, 0.6F, 0.85F, 1.4F, ATTACK_END, InteractionHand.MAIN_HAND, arm.toolR, WeaponArt.STOMP.collider()));
            anim.newTimePair(0.0F, 1.25F).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
            anim.newTimePair(0.0F, 1.25F).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
            anim.newTimePair(UPPERCUT_ANTIC, ATTACK_END).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
            anim.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0F);
            anim.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                    ValueModifier.multiplier(UPPERCUT_DAMAGE));
            anim.addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE,
                    StunType.LONG);
            // Trail setup uses client-package helpers, so it runs only on the physical client; a
            // server builds the same clip without trails.
            if (FMLEnvironment.dist == Dist.CLIENT)
            {
                MoonTrails.likeAnAttack(anim, 8);
            }
            LegacyCombatStats.apply(anim, "stomp_attack");
            return anim;
        });

        // Resting weapon-art stance.
        STANCE_HOLD = builder.nextAccessor("biped/arts/stance_hold",
                accessor -> new StaticAnimation(TRANSITION, true, accessor, Armatures.BIPED));

        // Upper-body variant of the rest stance (see field doc).
        STANCE_HOLD_UPPER = builder.nextAccessor("biped/arts/stance_hold_upper", accessor -> {
            StaticAnimation anim = new StaticAnimation(TRANSITION, true, accessor, Armatures.BIPED);
            // Only the client applies the upper-body layer. The server's copy is a looping hold
            // built with the same arguments as STANCE_HOLD.
            if (FMLEnvironment.dist == Dist.CLIENT)
            {
                UpperHoldLayer.apply(anim);
            }
            return anim;
        });

        // Resting weapon-art locomotion.
        STANCE_WALK = builder.nextAccessor("biped/arts/stance_walk",
                accessor -> new MovementAnimation(true, accessor, Armatures.BIPED));

        // Resting weapon-art melee on the main-hand tool joint.
        STANCE_ATTACK1 = builder.nextAccessor("biped/arts/stance_attack1", accessor -> stanceAttack(accessor, arm));
        STANCE_ATTACK2 = builder.nextAccessor("biped/arts/stance_attack2", accessor -> stanceAttack(accessor, arm));

        // Per-family stance animations on their own slots.
        registerFamilyStances(builder, arm);

        registerAshes(builder, arm);
    }

    /** Family stance animations (greatsword/katana): own slots so pacing and pose can diverge
     * from {@link #STANCE_HOLD}/{@link #STANCE_ATTACK1}/{@link #STANCE_ATTACK2}. */
    private static void registerFamilyStances(AnimationManager.AnimationBuilder builder, HumanoidArmature arm)
    {
        // Greatsword stance clips blend in over 0.3s.
        GS_STANCE_HOLD = builder.nextAccessor("biped/greatsword/greatsword_stance_hold",
                accessor -> new StaticAnimation(0.3F, true, accessor, Armatures.BIPED));
        // Upper-body layer hold, same as {@link #STANCE_HOLD_UPPER}.
        GS_STANCE_HOLD_UPPER = builder.nextAccessor("biped/greatsword/greatsword_stance_hold_upper", accessor -> {
            // Same 0.3s blend and looping as GS_STANCE_HOLD, with the layer added on the client
            // only.
            StaticAnimation anim = new StaticAnimation(0.3F, true, accessor, Armatures.BIPED);
            if (FMLEnvironment.dist == Dist.CLIENT)
            {
                UpperHoldLayer.apply(anim);
            }
            return anim;
        });
        GS_STANCE_WALK = builder.nextAccessor("biped/greatsword/greatsword_stance_walk",
                accessor -> new MovementAnimation(0.3F, true, accessor, Armatures.BIPED));
        // The arguments are antic, contactStart, contactEnd, recovery, chain, end and damage. The
        // two greatsword strikes share their timings (contact 0.55–0.75, chain 1.1, end 1.65) and
        // differ only in damage, 1.5 against 2.0.
        GS_STANCE_ATTACK1 = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_stance_attack1",
                accessor -> longStagger(familyStanceAttack(accessor, arm, 0.15F, 0.55F, 0.75F, 1.25F, 1.1F, 1.65F, 1.5F)));
        GS_STANCE_ATTACK2 = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_stance_attack2",
                accessor -> longStagger(familyStanceAttack(accessor, arm, 0.15F, 0.55F, 0.75F, 1.25F, 1.1F, 1.65F, 2.0F)));

        KATANA_STANCE_ENTER = builder.nextAccessor("biped/katana/katana_stance_enter",
                accessor -> new StaticAnimation(0.05F, false, accessor, Armatures.BIPED));
        KATANA_STANCE_HOLD = builder.nextAccessor("biped/katana/katana_stance_hold",
                accessor -> new StaticAnimation(0.15F, true, accessor, Armatures.BIPED));
        // Mirrors KATANA_STANCE_HOLD (0.15s blend, looping), with the upper layer added on the
        // client only.
        KATANA_STANCE_HOLD_UPPER = builder.nextAccessor("biped/katana/katana_stance_hold_upper", accessor -> {
            StaticAnimation anim = new StaticAnimation(0.15F, true, accessor, Armatures.BIPED);
            if (FMLEnvironment.dist == Dist.CLIENT)
            {
                UpperHoldLayer.apply(anim);
            }
            return anim;
        });
        KATANA_STANCE_WALK = builder.nextAccessor("biped/katana/katana_stance_walk",
                accessor -> new MovementAnimation(0.15F, true, accessor, Armatures.BIPED));
        // Katana strikes make contact earlier than the greatsword ones.
        KATANA_STANCE_ATTACK1 = builder.nextAccessor("biped/katana/biped_katana_weapon_art_stance_attack1",
                accessor -> longStagger(familyStanceAttack(accessor, arm, 0.1F, 0.1F, 0.25F, 1.05F, 0.9F, 1.35F, 1.5F)));
        // Katana attack 2 makes contact at 0.3–0.45 and reopens combos at 1.1, against 0.1–0.25
        // and 0.9 for attack 1. Both end at 1.35.
        KATANA_STANCE_ATTACK2 = builder.nextAccessor("biped/katana/biped_katana_weapon_art_stance_attack2",
                accessor -> longStagger(familyStanceAttack(accessor, arm, 0.15F, 0.3F, 0.45F, 1.25F, 1.1F, 1.35F, 2.0F)));
    }

    /**
     * familyStanceAttack sets no stun type, so every family stance strike passes through here to
     * get LONG. It changes and returns the same instance, which lets it wrap the builder call.
     */
    private static ComboAttackAnimation longStagger(ComboAttackAnimation anim)
    {
        anim.addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG);
        return anim;
    }

    /** Family stance strike: a single main-hand phase on the wide collider, with combos and skills
     * blocked until {@code chain} and turning locked from the later of 0.15s and contact to the end. */
    private static ComboAttackAnimation familyStanceAttack(AnimationManager.AnimationAccessor<ComboAttackAnimation> accessor, HumanoidArmature arm,
                                                           float antic, float contactStart, float contactEnd,
                                                           float recovery, float chain, float end, float damage)
    {
        // The phase takes recovery and end, while chain is used only by the state windows, so
        // chain may fall before recovery (greatsword: chain 1.1, recovery 1.25).
        ComboAttackAnimation anim = new ComboAttackAnimation(TRANSITION, accessor, Armatures.BIPED,
                new AttackAnimation.Phase(0.0F, antic, contactStart, contactEnd, recovery, end,
                        InteractionHand.MAIN_HAND, arm.toolR, ArtColliders.WIDE));
        anim.newTimePair(0.0F, chain).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
        anim.newTimePair(0.0F, chain).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
        // For katana attack 1 (contactStart 0.1) turning locks from 0.15; for the greatsword
        // strikes (0.55) it locks at contact.
        anim.newTimePair(Math.max(0.15F, contactStart), end).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
        // The speed factor is 0 and the basis speed 1, as in art and the Vortex attack;
        // stanceAttack sets only the basis speed.
        anim.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
        anim.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0F);
        anim.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(damage));
        if (FMLEnvironment.dist == Dist.CLIENT)
        {
            // The trail spans exactly the contact window, and -2.0 is passed to ArtTrails
            // unchanged.
            ArtTrails.addStance(anim, contactStart, contactEnd, -2.0D);
        }
        return anim;
    }

    /** Greatsword weapon arts: Groundshatter, Impaling Thrust, Vacuum Slash and the Vortex pair. */
    private static void registerAshes(AnimationManager.AnimationBuilder builder, HumanoidArmature arm)
    {
        // Groundshatter: a body-anchored ground crack phase, then a tool slam phase; each fires a
        // ground fracture on the server.
        GROUNDSHATTER = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_groundshatter", accessor -> {
            // The first phase runs 0–1.0 on the root joint with GROUND_CRACK (contact 0.6–0.75).
            // The second runs 1.0–2.0 on the weapon joint with SLAM (contact 1.1–1.2).
            AttackAnimation anim = new AttackAnimation(TRANSITION, accessor, Armatures.BIPED,
                    new AttackAnimation.Phase(0.0F, 0.6F, 0.6F, 0.75F, 1.0F, 1.0F,
                                              InteractionHand.MAIN_HAND, arm.rootJoint, GROUND_CRACK),
                    new AttackAnimation.Phase(1.0F, 1.1F, 1.1F, 1.2F, 1.9F, 2.0F,
                                              InteractionHand.MAIN_HAND, arm.toolR, SLAM));
            // Combos and skills reopen at 1.75, during the second phase's recovery. No turning
            // lock is set on this clip.
            anim.newTimePair(0.0F, 1.75F).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
            anim.newTimePair(0.0F, 1.75F).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
            anim.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
            anim.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0F);
            anim.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                    ValueModifier.multiplier(1.0F));
            anim.addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG);
            // Each fracture fires at its phase's contact start. The first lands 1.25 blocks ahead
            // with radius 2 and volume 0.08, and the second lands 1.0 ahead with radius 4 and
            // volume 0.18.
            anim.addEvents(AnimationEvent.InTimeEvent.create(0.6F, (entityPatch, moving, params) ->
                    fireGroundShatter(entityPatch.getOriginal(), 0.0, -0.75D,
                            2.0D, 0.08F), AnimationEvent.Side.SERVER));
            anim.addEvents(AnimationEvent.InTimeEvent.create(1.1F, (entityPatch, moving, params) ->
                    fireGroundShatter(entityPatch.getOriginal(), 0.0, -1.0D,
                            4.0D, 0.18F), AnimationEvent.Side.SERVER));
            if (FMLEnvironment.dist == Dist.CLIENT)
            {
                MoonTrails.likeAnAttack(anim, 8);
            }
            LegacyCombatStats.apply(anim, "groundshatter");
            return anim;
        });

        // Impaling Thrust: turning locked in the windup, then again from contact to the end.
        IMPALING_THRUST = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_impaling_thrust", accessor -> {
            // Uses the LANCE collider: wind-up 0.35, contact 0.55–0.75, recovery 1.35, chain 1.2,
            // end 1.5, damage 1.6 and a long stun.
            AttackAnimation anim = art(accessor, arm, LANCE, 0.35F, 0.55F, 0.75F, 1.35F, 1.2F, 1.5F, 1.6F, StunType.LONG);
            // Turning stays free between 0.35 and 0.55, the gap between wind-up end and contact
            // start.
            anim.newTimePair(0.05F, 0.35F).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
            anim.newTimePair(0.55F, 1.5F).addState(EntityState.TURNING_LOCKED, true);
            return anim;
        });

        // Vacuum Slash: turning locked in the windup, then again through the swing to the end.
        VACUUM_SLASH = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_art_vacuum_slash", accessor -> {
            // Uses the ARC collider: wind-up 0.6, contact 0.85–1.0, recovery 1.5, chain 1.35, end
            // 1.95 and damage 1.0. The second turning window opens at 0.75, 0.1s before contact,
            // which leaves 0.55–0.75 free.
            AttackAnimation anim = art(accessor, arm, ARC, 0.6F, 0.85F, 1.0F, 1.5F, 1.35F, 1.95F, 1.0F, StunType.LONG);
            anim.newTimePair(0.05F, 0.55F).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
            anim.newTimePair(0.75F, 1.95F).addState(EntityState.TURNING_LOCKED, true);
            LegacyCombatStats.apply(anim, "vacuum_slash");
            return anim;
        });

        // Vortex: prepare is a looping, input-locked windup; attack is the spinning strike.
        VORTEX_PREPARE = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_vortex_prepare", accessor -> {
            // A looping clip that holds every lock from 0 to 1.15. Unlike the brace and the
            // attacks, it does not block SKILL_EXECUTABLE.
            StaticAnimation anim = new StaticAnimation(TRANSITION, true, accessor, Armatures.BIPED);
            anim.newTimePair(0.0F, 1.15F).addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true);
            anim.newTimePair(0.0F, 1.15F).addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false);
            anim.newTimePair(0.0F, 1.15F).addStateRemoveOld(EntityState.INACTION, true);
            anim.newTimePair(0.0F, 1.15F).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
            anim.newTimePair(0.0F, 1.15F).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
            return anim;
        });
        VORTEX_ATTACK = builder.nextAccessor("biped/greatsword/biped_greatsword_weapon_vortex_attack", accessor -> {
            // A VortexAttackAnimation with the shorter VORTEX_TRANSITION blend. The phase winds up
            // to 0.3, makes contact from 0.5 to 0.6, recovers to 1.4 and ends at 1.65; combos and
            // skills return at 1.25, and turning is locked from 0.2 to the end.
            AttackAnimation anim = new VortexAttackAnimation(VORTEX_TRANSITION, accessor, Armatures.BIPED,
                    new AttackAnimation.Phase(0.0F, 0.3F, 0.5F, 0.6F, 1.4F, 1.65F,
                            InteractionHand.MAIN_HAND, arm.toolR, SPIN));
            anim.newTimePair(0.0F, 1.25F).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
            anim.newTimePair(0.0F, 1.25F).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
            anim.newTimePair(0.2F, 1.65F).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
            anim.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
            anim.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0F);
            anim.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                    ValueModifier.multiplier(1.0F));
            anim.addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, StunType.LONG);
            if (FMLEnvironment.dist == Dist.CLIENT)
            {
                // The spin trail runs from 0.2 to 1.1, longer than the 0.5–0.6 contact. The gold
                // tint is keyed to this accessor.
                ArtTrails.addVortex(anim, 0.2F, 1.1F);
                TrailOverrides.register(accessor, VORTEX_GOLD[0], VORTEX_GOLD[1], VORTEX_GOLD[2]);
            }
            return anim;
        });
    }

    /**
     * Shared single-phase weapon-art builder on the weapon joint. It sets no turning lock, so each
     * caller adds its own windows.
     */
    private static AttackAnimation art(AnimationManager.AnimationAccessor<AttackAnimation> accessor, HumanoidArmature arm, Collider collider,
                                       float antic, float contactStart, float contactEnd, float recovery, float chain,
                                       float end, float damage, StunType stun)
    {
        AttackAnimation anim = new AttackAnimation(TRANSITION, accessor, Armatures.BIPED,
                new AttackAnimation.Phase(0.0F, antic, contactStart, contactEnd, recovery, end,
                        InteractionHand.MAIN_HAND, arm.toolR, collider));
        anim.newTimePair(0.0F, chain).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
        anim.newTimePair(0.0F, chain).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
        anim.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0.0F);
        anim.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0F);
        anim.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER, ValueModifier.multiplier(damage));
        anim.addProperty(AnimationProperty.AttackPhaseProperty.STUN_TYPE, stun);
        if (FMLEnvironment.dist == Dist.CLIENT)
        {
            ArtTrails.addEquippedWeapon(anim, contactStart, contactEnd);
        }
        return anim;
    }

    /** Fractures the ground in a circle placed in front of the entity (block-aligned) and plays the slam sound. */
    private static void fireGroundShatter(LivingEntity player, double horizontalBlocks, double forwardBlocks,
                                          double damageRadius, float volume)
    {
        // Direction comes from AimLock.placementLook, and only its horizontal part is kept.
        Vec3 look = AimLock.placementLook(player);
        Vec3 forward = new Vec3(look.x, 0.0D, look.z);
        // When the look is nearly vertical, the flattened vector is near zero and left
        // unnormalised, so the fracture lands at about the entity's own rounded position.
        if (forward.lengthSqr() > 0.0001D) forward = forward.normalize();
        double base = SHATTER_OFFSET + forwardBlocks;
        // (-forward.z, forward.x) is perpendicular to forward, so horizontalBlocks shifts the
        // point sideways. X and Z are rounded to whole numbers and Y sits half a block below the
        // feet. For example, at x=10.3 facing +X with base 1.25, x becomes round(11.55) = 12.
        Vec3 spawn = new Vec3(
                Math.round(player.getX() + forward.x * base + (-forward.z) * horizontalBlocks),
                player.getY() - 0.5D,
                Math.round(player.getZ() + forward.z * base + forward.x * horizontalBlocks));
        LevelUtil.circleSlamFracture(player, player.level(), spawn,
                damageRadius, true, true, false);
        // The sound plays at the fracture point, not at the entity, with pitch 1.0.
        Sfx.play(player.level(), spawn.x, spawn.y, spawn.z, EpicFightSounds.SLAM_LIGHT.get(), SoundSource.BLOCKS, volume, 1.0F);
    }

    /**
     * Builds both rest-stance strikes from the STANCE1_* timings with the STANCE collider. Unlike
     * familyStanceAttack, it sets no damage multiplier, stun type or speed factor.
     */
    private static ComboAttackAnimation stanceAttack(AnimationManager.AnimationAccessor<ComboAttackAnimation> accessor, HumanoidArmature arm)
    {
        ComboAttackAnimation anim = new ComboAttackAnimation(TRANSITION, accessor, Armatures.BIPED,
                new AttackAnimation.Phase(0.0F, 0.15F, STANCE1_PRE_DELAY, STANCE1_CONTACT, STANCE1_RECOVERY, STANCE1_END,
                        InteractionHand.MAIN_HAND, arm.toolR, WeaponArt.STANCE.collider()));
        anim.newTimePair(0.0F, STANCE1_CHAIN).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
        anim.newTimePair(0.0F, STANCE1_CHAIN).addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false);
        // Turning locks from the 0.15 wind-up end to the clip end.
        anim.newTimePair(0.15F, STANCE1_END).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
        anim.addProperty(AnimationProperty.AttackAnimationProperty.BASIS_ATTACK_SPEED, 1.0F);
        if (FMLEnvironment.dist == Dist.CLIENT)
        {
            // The trail spans PRE_DELAY to CONTACT, which is the phase's contact window.
            ArtTrails.addEquippedWeapon(anim, STANCE1_PRE_DELAY, STANCE1_CONTACT);
        }
        return anim;
    }
}
