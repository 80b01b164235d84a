/*
 * Rewrites the living-motion animation map of a weapon capability when an entity in stance holds a
 * moon weapon in its main hand. Idle-like motions are pointed at MOON_IDLE and movement motions at
 * MOON_WALK. Off-hand queries, entities not in stance, other weapons, and a null idle or walk
 * accessor leave the returned map as it was.
 */
package com.bk.arts.mixin;

import com.bk.arts.art.MoonAnimations;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.WeaponArts;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.MovementAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

@Mixin(value = WeaponCapability.class, priority = 1500)
public abstract class MoonPoseMixin {
    @Inject(method = "getLivingMotionModifier", at = @At("RETURN"), cancellable = true, remap = false)
    private void bks_weapon_arts$rellanaPoses(LivingEntityPatch<?> playerpatch, InteractionHand hand,
                                              CallbackInfoReturnable<Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>>> cir) {
        // Only main-hand queries are rewritten.
        if (hand != InteractionHand.MAIN_HAND) return;
        LivingEntity entity = playerpatch == null ? null : (LivingEntity) playerpatch.getOriginal();
        if (entity == null || !StanceTracker.isInStance(entity)) return;
        if (!WeaponArts.isMoonWeapon(entity.getMainHandItem())) return;
        AnimationManager.AnimationAccessor<StaticAnimation> idle = MoonAnimations.MOON_IDLE;
        AnimationManager.AnimationAccessor<MovementAnimation> walk = MoonAnimations.MOON_WALK;
        // If either moon accessor is null, nothing is changed rather than inserting a null
        // mapping.
        if (idle == null || walk == null) return;
        // The result is built in a new HashMap, so the map returned by the target method is never
        // modified. Motions not overwritten below keep their original animations.
        Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> map = new HashMap<>(cir.getReturnValue());
        // IDLE, JUMP, FALL, LANDING_RECOVERY and KNEEL take the idle pose. WALK, CHASE, RUN and
        // SNEAK take the walk animation.
        map.put(LivingMotions.IDLE, idle);
        map.put(LivingMotions.WALK, walk);
        map.put(LivingMotions.CHASE, walk);
        map.put(LivingMotions.RUN, walk);
        map.put(LivingMotions.SNEAK, walk);
        map.put(LivingMotions.JUMP, idle);
        map.put(LivingMotions.FALL, idle);
        map.put(LivingMotions.LANDING_RECOVERY, idle);
        map.put(LivingMotions.KNEEL, idle);
        cir.setReturnValue(map);
    }
}
