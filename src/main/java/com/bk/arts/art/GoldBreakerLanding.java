/*
 * Landing half of a split slam: when entered through a link from the flight animation, it rewrites
 * the link's root so its horizontal travel matches the flight's own root travel. On the server,
 * begin stores a per-caster Play holding a fresh ImpactGate and the main-hand stack. tick and
 * linkTick both route to impact, which feeds the gate a clip time that stays negative while the
 * link still runs and plays the impact effect once the gate opens. end drops the entry.
 */
package com.bk.arts.art;

import com.bk.arts.vfx.effect.RosterEffectBindings;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.JointTransform;
import yesman.epicfight.api.animation.Keyframe;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class GoldBreakerLanding extends ActionAnimation {
    private record Play(GoldBreakerTiming.ImpactGate gate, ItemStack weapon) {}

    /**
     * Keyed by the entity with weak keys, so a caster that is discarded without end being called
     * does not stay reachable through this map.
     */
    private final Map<LivingEntity, Play> plays = new WeakHashMap<>();

    public GoldBreakerLanding(final float transitionTime,
            final AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor) {
        super(GoldBreakerTiming.TRANSITION, accessor, Armatures.BIPED);
    }

    @Override
    public void setLinkAnimation(final AssetAccessor<? extends DynamicAnimation> accessor, final Pose startPose,
            final boolean noRandomModifier, final float convertTimeModifier, final LivingEntityPatch<?> patch,
            final LinkAnimation animation) {
        super.setLinkAnimation(accessor, startPose, noRandomModifier, convertTimeModifier, patch, animation);
        final var flight = RosterAnimations.byName(GoldBreakerTiming.FLIGHT);
        // Only a link whose source is the flight asset itself, compared by identity, gets its root
        // rewritten; any other entry keeps the stock link.
        if (flight == null || accessor == null || accessor.get() != flight.get()) return;
        final TransformSheet authored = flight.get().getTransfroms().get("Root");
        final TransformSheet landing = animation.getAnimationClip().getJointTransform("Root");
        if (authored == null || landing == null || animation.getTotalTime() <= 0.0F) return;
        final Vec3f start = authored.getInterpolatedTranslation(GoldBreakerTiming.HANDOFF);
        final Vec3f release = authored.getInterpolatedTranslation(GoldBreakerTiming.ARRIVAL);
        // Horizontal travel of the authored flight root between handoff and arrival; for example,
        // start x 0.0 and release x 1.0 give deltaX 1.0.
        final float deltaX = release.x - start.x;
        final float deltaZ = release.z - start.z;
        for (final Keyframe frame : landing.getKeyframes()) {
            // Progress runs linearly from 0 at the link's start to 1 at its end; with deltaX 1.0
            // and a 0.2 link, a keyframe at 0.1 gets x 0.5.
            final float progress = frame.time() / animation.getTotalTime();
            frame.transform().translation().x = deltaX * progress;
            // Only the horizontal root translation is rewritten; the vertical one stays as authored.
            frame.transform().translation().z = deltaZ * progress;
        }
        // Give the link a root coordinate with the same horizontal travel and apply it
        // to the active action coordinate as well.
        final TransformSheet coord = new TransformSheet(new Keyframe[] {
                new Keyframe(0.0F, JointTransform.translation(new Vec3f(0.0F, 0.0F, 0.0F))),
                new Keyframe(animation.getTotalTime(), JointTransform.translation(new Vec3f(deltaX, 0.0F, deltaZ)))});
        animation.loadCoord(coord);
        final TransformSheet current = patch.getAnimator().getVariables()
                .getOrDefaultSharedVariable(ACTION_ANIMATION_COORD);
        current.readFrom(coord);
    }

    @Override
    public void begin(final LivingEntityPatch<?> patch) {
        super.begin(patch);
        // Plays are recorded only on the server; a new begin for the same caster replaces its
        // earlier gate and weapon.
        if (!patch.getOriginal().level().isClientSide) {
            plays.put(patch.getOriginal(),
                    new Play(new GoldBreakerTiming.ImpactGate(), patch.getOriginal().getMainHandItem()));
        }
    }

    @Override
    public void tick(final LivingEntityPatch<?> patch) {
        super.tick(patch);
        impact(patch);
    }

    @Override
    public void linkTick(final LivingEntityPatch<?> patch, final AssetAccessor<? extends DynamicAnimation> link) {
        super.linkTick(patch, link);
        impact(patch);
    }

    private void impact(final LivingEntityPatch<?> patch) {
        final var caster = patch.getOriginal();
        if (!(caster.level() instanceof ServerLevel level)) return;
        final var play = plays.get(caster);
        if (play == null) return;
        final var animator = patch.getAnimator().getPlayerFor(null);
        // The weapon check compares stack identity, so any change of the main-hand stack instance
        // counts as a swap.
        final boolean ownerActive = caster.isAlive() && !caster.isRemoved()
                && caster.getMainHandItem() == play.weapon()
                && animator != null && animator.getRealAnimation() != null
                && animator.getRealAnimation().get() == this;
        if (!ownerActive) {
            // Death, removal, a weapon swap or another animation cancels any pending contact.
            play.gate().advance(0.0D, false, false);
            return;
        }
        double elapsed = animator.getElapsedTime();
        // While the link into this clip is still playing, the gate is fed minus the remaining link
        // time, which rises towards zero; link total 0.2 at elapsed 0.05 feeds -0.15, so the gate
        // keeps waiting but already records a rising time.
        if (animator.getAnimation().get() instanceof LinkAnimation link) {
            final double remaining = Math.max(0.0F, link.getTotalTime() - animator.getElapsedTime());
            if (remaining > 1.0e-6D) {
                play.gate().advance(-remaining, caster.onGround(), true);
                return;
            }
            // The link has run out; treat the landing clip as starting at time zero.
            elapsed = 0.0D;
        }
        // Once the clip time is non-negative, the gate opens on the first grounded tick and never
        // again for this play, so the impact effect plays at most once per begin.
        if (play.gate().advance(elapsed, caster.onGround(), true)) {
            RosterEffectBindings.play(level, caster, GoldBreakerTiming.LANDING,
                    GoldBreakerTiming.IMPACT_EVENT, false);
        }
    }

    @Override
    public void end(final LivingEntityPatch<?> patch, final AssetAccessor<? extends DynamicAnimation> next,
            final boolean finished) {
        // Dropping the entry first makes any later impact call for this caster return early until
        // the next begin.
        plays.remove(patch.getOriginal());
        super.end(patch, next, finished);
    }
}
