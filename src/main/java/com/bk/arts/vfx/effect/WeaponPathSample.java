/*
 * Samples Epic Fight's server-side armature pose to place the main-hand weapon, the chest or the
 * right foot in world space. current reads the running animation and its elapsed time and hands
 * them to sample. sample checks that the animation is still playing and is not a transition, works
 * out where the sample time falls within the last tick, builds the Tool_R joint's transform and
 * passes it to fromTransform. Each pose point comes from the joint's bound transform times the
 * entity model matrix turned 180 degrees about Y, plus the entity position.
 */
package com.bk.arts.vfx.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class WeaponPathSample {
    private WeaponPathSample() {
    }

    /**
     * grip and tip are world positions, and direction is the unit vector from grip to tip.
     */
    public record Segment(Vec3 grip, Vec3 tip, Vec3 direction) {
    }

    /**
     * Throws through WeaponDirection.unavailable, keyed by the main-hand item, when no patch,
     * animator or real animation exists.
     */
    public static Segment current(LivingEntity caster) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (patch == null || patch.getServerAnimator() == null) {
            throw WeaponDirection.unavailable(WeaponDirection.itemKey(caster, InteractionHand.MAIN_HAND), new IllegalStateException("No current weapon pose"));
        }
        AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
        if (player == null || player.getRealAnimation() == null) {
            throw WeaponDirection.unavailable(WeaponDirection.itemKey(caster, InteractionHand.MAIN_HAND), new IllegalStateException("No current weapon animation"));
        }
        // Because the sample time equals the player's current elapsed time, frameFraction returns
        // 1, so the pose and the body position are taken at the end of the tick.
        return sample(caster, (StaticAnimation) player.getRealAnimation().get(), player.getElapsedTime());
    }

    public static Segment sample(LivingEntity caster, StaticAnimation source, float sourceSeconds) {
        ResourceLocation item = WeaponDirection.itemKey(caster, InteractionHand.MAIN_HAND);
        try {
            // Only the server may sample, and only at a time within 0 to the animation's total
            // length; the exception raised here is rethrown through unavailable by the catch
            // below.
            if (caster.level().isClientSide || source == null || !Float.isFinite(sourceSeconds)
                    || sourceSeconds < 0.0F || sourceSeconds > source.getTotalTime()) {
                throw new IllegalArgumentException("invalid server source animation sample");
            }
            LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
            if (patch == null || patch.getArmature() == null || patch.getServerAnimator() == null) {
                throw new IllegalStateException("Epic Fight server pose unavailable");
            }
            AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
            // The sample is refused if another animation has replaced source or a link animation
            // is blending between poses, since the pose would not match the current body.
            if (player == null || player.getAnimation() == null || player.getRealAnimation() == null
                    || player.getRealAnimation().get() != source || player.getAnimation().get().isLinkAnimation()) {
                throw new IllegalStateException("source animation changed or is transitioning");
            }
            // For example, previous 0.50, current 0.55 and sourceSeconds 0.52 give (0.52 - 0.50) /
            // 0.05 = 0.4.
            float partial = frameFraction(sourceSeconds, player.getPrevElapsedTime(), player.getElapsedTime());
            Armature arm = patch.getArmature();
            Joint tool = arm.searchJointByName("Tool_R");
            // An empty joint or the root joint means the armature has no real right-hand tool
            // attachment.
            if (tool == null || tool == Joint.EMPTY || tool == arm.rootJoint) {
                throw new IllegalStateException("main-hand Tool_R attachment unavailable");
            }
            Vec3 localTip = WeaponDirection.verifiedTip(patch, InteractionHand.MAIN_HAND);
            Pose pose = source.getPoseByTime(patch, sourceSeconds, partial);
            OpenMatrix4f world = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(partial));
            // The joint's pose transform is combined with the rotated model matrix, giving a point
            // relative to the entity's position.
            OpenMatrix4f transform = arm.getBoundTransformFor(pose, tool).mulFront(world);
            Vec3 previous = new Vec3(patch.getXOld(), patch.getYOld(), patch.getZOld());
            // The entity position is interpolated by the same fraction so the body and the pose
            // describe the same instant.
            Vec3 position = previous.lerp(caster.position(), partial);
            return fromTransform(transform, localTip, position);
        } catch (RuntimeException | LinkageError unavailable) {
            throw WeaponDirection.unavailable(item, unavailable);
        }
    }

    /**
     * Falls back to 0.9 blocks above the entity position when there is no patch, animation or
     * Chest joint; otherwise samples the current pose at the end of the tick.
     */
    public static Vec3 chest(LivingEntity caster) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (patch == null || patch.getArmature() == null || patch.getServerAnimator() == null) return caster.position().add(0.0, 0.9, 0.0);
        AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
        if (player == null || player.getRealAnimation() == null) return caster.position().add(0.0, 0.9, 0.0);
        Armature arm = patch.getArmature();
        Joint joint = arm.searchJointByName("Chest");
        if (joint == null) return caster.position().add(0.0, 0.9, 0.0);
        Pose pose = player.getRealAnimation().get().getPoseByTime(patch, player.getElapsedTime(), 1.0F);
        OpenMatrix4f world = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1.0F));
        OpenMatrix4f transform = arm.getBoundTransformFor(pose, joint).mulFront(world);
        return OpenMatrix4f.transform(transform, Vec3.ZERO).add(caster.position());
    }

    /**
     * Unlike sample, this throws plain exceptions directly and does not check that source is the
     * playing animation.
     */
    public static Vec3 foot(LivingEntity caster, StaticAnimation source, float seconds) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (patch == null || patch.getArmature() == null) throw new IllegalStateException("No stomp pose");
        Armature arm = patch.getArmature();
        Joint leg = arm.searchJointByName("Leg_R");
        Pose pose = source.getPoseByTime(patch, seconds, 1.0F);
        OpenMatrix4f world = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1.0F));
        OpenMatrix4f transform = arm.getBoundTransformFor(pose, leg).mulFront(world);
        // Fixed point along the right leg joint's local Y axis, moved into world space.
        return OpenMatrix4f.transform(transform, new Vec3(0.0, 0.38642088D, 0.0)).add(caster.position());
    }

    /**
     * Returns where sourceSeconds lies between previous and current, clamped to 0 to 1; times
     * before previous give 0, and times after current give 1.
     */
    public static float frameFraction(float sourceSeconds, float previous, float current) {
        if (!Float.isFinite(sourceSeconds) || !Float.isFinite(previous) || !Float.isFinite(current) || current < previous) {
            throw new IllegalArgumentException("invalid source animation interval");
        }
        // An interval shorter than 1e-7 seconds counts as a single instant, which avoids dividing
        // by zero.
        if (current - previous < 1.0e-7F) return 1.0F;
        return Math.max(0.0F, Math.min(1.0F, (sourceSeconds - previous) / (current - previous)));
    }

    /**
     * The transform maps the joint origin to the grip and localTip to the blade tip, both relative
     * to the entity; worldPosition then moves them into the world.
     */
    public static Segment fromTransform(OpenMatrix4f transform, Vec3 localTip, Vec3 worldPosition) {
        Vec3 localGrip = OpenMatrix4f.transform(transform, Vec3.ZERO);
        Vec3 blade = OpenMatrix4f.transform(transform, localTip);
        Vec3 delta = blade.subtract(localGrip);
        // A squared length under 1e-10 (a length under 1e-5) would leave normalize without a
        // usable direction, so it is rejected.
        if (!finite(localGrip) || !finite(blade) || !finite(worldPosition) || !Double.isFinite(delta.lengthSqr()) || delta.lengthSqr() < 1.0e-10D) {
            throw new IllegalArgumentException("invalid world weapon segment");
        }
        return new Segment(localGrip.add(worldPosition), blade.add(worldPosition), delta.normalize());
    }

    /**
     * A null vector counts as not finite.
     */
    private static boolean finite(Vec3 vector) {
        return vector != null && Double.isFinite(vector.x) && Double.isFinite(vector.y) && Double.isFinite(vector.z);
    }
}
