/*
 * After each client tick, traces a short particle trail along the right-hand weapon of any nearby
 * living entity playing the greatsword vacuum-slash art. Each rendered entity within 48 blocks of
 * the local player is kept only if it has a living-entity patch and a real animation. That
 * animation's registry name must come from one of two namespaces and end with the vacuum-slash
 * path, and its elapsed time must lie from 0.2 to 1.0. The Tool_R joint's world transform is built
 * from the current pose and model matrix, and the held item's trail endpoints, or fixed defaults,
 * are mapped through it. Flight.trail then draws that segment in the entity's element school.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.Element;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class VacuumBladeParticles {
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing runs without a loaded world or player, or while paused, so the trail halts with
        // the game.
        if (mc.level == null || mc.isPaused() || mc.player == null) return;
        for (Entity candidate : mc.level.entitiesForRendering()) {
            if (!(candidate instanceof LivingEntity entity) || entity.distanceToSqr(mc.player) > 48 * 48) continue;
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
            if (patch == null) continue;
            AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
            if (player == null || player.getRealAnimation() == null) continue;
            // String.valueOf turns a null name into the text "null", which fails the prefix test
            // instead of throwing.
            String id = String.valueOf(player.getRealAnimation().registryName());
            if (!(id.startsWith("bks_weapon_arts:") || id.startsWith("er_animations:"))
                    || !id.endsWith("/biped_greatsword_weapon_art_vacuum_slash")) continue;
            float time = player.getElapsedTime();
            // Both ends of the 0.2 to 1.0 window are inclusive.
            if (time < 0.2f || time > 1.0f) continue;
            Joint joint = patch.getArmature().searchJointByName("Tool_R");
            if (joint == null || joint == Joint.EMPTY) continue;
            Pose pose = patch.getClientAnimator().getPose(1.0f);
            // The world matrix translates to the entity's position, turns 180 degrees about Y,
            // then applies the patch's model matrix. Composed with the joint's bound transform, it
            // maps joint-local points into world space.
            OpenMatrix4f world = OpenMatrix4f.createTranslation((float) entity.getX(), (float) entity.getY(), (float) entity.getZ())
                .rotateDeg(180.0f, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1.0f));
            OpenMatrix4f transform = patch.getArmature().getBoundTransformFor(pose, joint).mulFront(world);
            RenderItemBase renderer = RenderEngine.getInstance().getItemRenderer(entity.getMainHandItem());
            TrailInfo trail = renderer == null ? null : renderer.trailInfo();
            // Without a trail definition the blade is taken to run from 0.4 to 1.4 along the
            // joint's negative Z axis.
            Vec3 start = trail != null && trail.start() != null ? trail.start() : new Vec3(0.0, 0.0, -0.4);
            Vec3 end = trail != null && trail.end() != null ? trail.end() : new Vec3(0.0, 0.0, -1.4);
            Vec3 a = OpenMatrix4f.transform(transform, start);
            Vec3 b = OpenMatrix4f.transform(transform, end);
            // Skips segments under 0.01 blocks long (squared distance below 0.0001), so the
            // direction passed on comes from a real length.
            if (a.distanceToSqr(b) < 0.0001) continue;
            Element element = Element.of(entity);
            // Entities with no element use the wind school.
            School school = element == Element.NONE ? School.WIND : element.school();
            FlightSpec spec = FlightSpec.of(school, FlightSpec.Tier.SMALL, 0.25f, 0.1f, 2, 5.0f, 0, 0);
            // The direction points from the blade's near end to its far end.
            Flight.trail(spec, List.of(a, b), b.subtract(a).normalize(), false, entity.tickCount, entity.getId());
        }
    }
}
