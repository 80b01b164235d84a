package com.bk.arts.art;

import com.bk.arts.vfx.ReviewedSkillSounds;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;

/**
 * Plays the takeoff sound for animations that launch into flight.
 *
 * <p>The sound plays once, at the takeoff instant of the animation, provided the clip really reached it
 * and the weapon is still held. Both the cue's position and the gate that admits a play come from
 * {@link ArtFlightTiming}.
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class ArtTakeoffSound {

    /** A live play, held from animation start until the cue resolves or the animation ends. */
    private record Play(
            ActionAnimation animation,
            ServerLevel level,
            ItemStack weapon,
            ArtFlightTiming.TakeoffGate gate
    ) {
    }

    /**
     * Weak keys let an entity that leaves without an end event drop out of the map on its own;
     * server stop clears the rest.
     */
    private static final Map<LivingEntity, Play> PLAYS = new WeakHashMap<>();

    private ArtTakeoffSound() {
    }

    /**
     * Arm the takeoff cue for {@code animation}, played from {@code clip}.
     *
     * <p>Plays are matched on the animation as well as the entity, so cleanup only removes the play
     * this animation started.
     */
    public static void attach(ActionAnimation animation, String clip) {
        double cue = ArtFlightTiming.takeoff(clip);
        // A clip with no finite takeoff time gets no events at all, so nothing is ever armed for
        // it.
        if (!Double.isFinite(cue)) {
            return;
        }

        // Arm the gate when the animation starts, recording the level, held weapon and ground state.
        animation.addEvents(AnimationProperty.StaticAnimationProperty.ON_BEGIN_EVENTS,
                AnimationEvent.SimpleEvent.create((AnimationEvent.E0) (patch, self, params) -> {
                    LivingEntity entity = (LivingEntity) patch.getOriginal();
                    if (!(entity.level() instanceof ServerLevel level)) {
                        return;
                    }

                    // One play per entity, so a new start replaces any earlier play. The held
                    // stack is kept by reference, and the cue compares it by identity.
                    PLAYS.put(entity, new Play(animation, level, entity.getMainHandItem(),
                            new ArtFlightTiming.TakeoffGate(clip, entity.onGround())));
                }, AnimationEvent.Side.SERVER));

        animation.addEvents(AnimationEvent.InTimeEvent.create((float) cue,
                (patch, self, params) -> {
                    LivingEntity entity = (LivingEntity) patch.getOriginal();
                    Play play = PLAYS.get(entity);
                    // The stored play may belong to another animation that started since; this cue
                    // leaves it alone.
                    if (play == null || play.animation() != animation) {
                        return;
                    }

                    // The play only counts if this animation itself is still running, not a link to another.
                    AnimationPlayer clock = patch.getAnimator().getPlayerFor(animation.getAccessor());
                    boolean valid = entity.isAlive()
                            && !entity.isRemoved()
                            && entity.level() == play.level()
                            && entity.getMainHandItem() == play.weapon()
                            && clock != null
                            && !clock.isEnd()
                            && clock.getRealAnimation() != null
                            && clock.getRealAnimation().get() == animation
                            && !clock.getAnimation().get().isLinkAnimation();

                    // With no clock, NaN is passed and valid is already false.
                    double elapsed = clock == null ? Double.NaN : clock.getElapsedTime();
                    if (play.gate().advance(elapsed, valid)) {
                        // A null player sends the sound to every nearby listener, the entity
                        // included, one block above its feet.
                        play.level().playSound(null, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                                ReviewedSkillSounds.TAKEOFF.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
                    }

                    // Resolve on the first call, played or not.
                    PLAYS.remove(entity, play);
                }, AnimationEvent.Side.SERVER));
        animation.addEvents(AnimationProperty.StaticAnimationProperty.ON_END_EVENTS,
                AnimationEvent.SimpleEvent.create((AnimationEvent.E1) (patch, self, params) -> {
                    LivingEntity entity = (LivingEntity) patch.getOriginal();
                    Play play = PLAYS.get(entity);
                    // Only the play this animation started is ended; one armed by a newer
                    // animation survives.
                    if (play != null && play.animation() == animation) {
                        PLAYS.remove(entity, play);
                    }
                }, AnimationEvent.Side.SERVER));
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Drops every entry so none holds a level past server shutdown.
        PLAYS.clear();
    }
}
