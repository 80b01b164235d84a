/*
 * Plays a looping elytra-flight sound on the client while an actor is airborne during a
 * Thundercloud form animation. attach merges the clip's flight window from a bundled JSON table
 * and schedules a client event on every tick of it. Each event calls touch, which either refreshes
 * the actor's Voice through its shared Pulse or starts a new one. finish ends the voice at the
 * window's close, at animation end, or once the actor is no longer airborne. The client tick
 * handler prunes voices that stopped or whose actor left the current level.
 */
package com.bk.arts.client;

import com.bk.arts.art.ArtFlightTiming;
import com.bk.arts.vfx.flight.FadingLoopSound;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class ThundercloudFlightAudio {
    /**
     * Holds at most one voice per actor; finish or the tick prune removes entries, and touch
     * replaces a voice that is stopped or ending.
     */
    private static final Map<LivingEntity, Voice> VOICES = new HashMap<>();
    private ThundercloudFlightAudio() {
    }

    public static void attach(ActionAnimation animation, String clip) {
        if (!clip.startsWith("biped_weapon_skill_thundercloud_form_")) {
            return;
        }
        // Starting at infinity lets the min pick the earliest matching release; it stays infinite
        // when no row matches, which the check below turns into an early return.
        double start = Double.POSITIVE_INFINITY;
        double end = 0;
        try (InputStream stream = ThundercloudFlightAudio.class.getResourceAsStream(
                "/assets/bks_weapon_arts/remaining_art_sources.json")) {
            JsonArray rows = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("rows");
            for (JsonElement entry : rows) {
                JsonObject row = entry.getAsJsonObject();
                // Several matching rows merge into one span from the earliest release to the
                // latest end.
                if (row.get("clip").getAsString().equals(clip) && row.get("kind").getAsString().equals("thundercloud")) {
                    start = Math.min(start, row.get("release").getAsDouble());
                    end = Math.max(end, row.get("end").getAsDouble());
                }
            }
        } catch (IOException failure) {
            throw new IllegalStateException("Cannot read Thundercloud flight window", failure);
        }
        if (!Double.isFinite(start) || end <= start) {
            return;
        }
        // At 20 ticks per second, a release of 0.5 and an end of 1.2 give first 10 and last 24, so
        // touch fires from 0.5 through 1.15 seconds and finish fires at 1.2.
        int first = (int) Math.round(start * 20);
        int last = (int) Math.round(end * 20);
        for (int tick = first; tick < last; tick++) {
            animation.addEvents(AnimationEvent.InTimeEvent.create(tick / 20F,
                    (patch, playing, args) -> touch(patch, animation, clip), AnimationEvent.Side.CLIENT));
        }
        animation.addEvents(AnimationEvent.InTimeEvent.create(last / 20F,
                (patch, playing, args) -> finish((LivingEntity) patch.getOriginal()), AnimationEvent.Side.CLIENT));
        // The end hook also finishes the voice when the animation stops before the window's last
        // tick.
        animation.addEvents(AnimationProperty.StaticAnimationProperty.ON_END_EVENTS,
                AnimationEvent.SimpleEvent.create((AnimationEvent.E1) (patch, playing, args) ->
                        finish((LivingEntity) patch.getOriginal()), AnimationEvent.Side.CLIENT));
    }

    private static void touch(LivingEntityPatch<?> patch, ActionAnimation animation, String clip) {
        LivingEntity actor = (LivingEntity) patch.getOriginal();
        AnimationPlayer clock = patch.getAnimator().getPlayerFor(animation.getAccessor());
        // Airborne only while this animation is the running, unfinished real animation rather than
        // a link into it, and ArtFlightTiming reports flight at the elapsed time.
        boolean airborne = clock != null && !clock.isEnd() && clock.getRealAnimation() != null
                && clock.getRealAnimation().get() == animation
                && !((DynamicAnimation) clock.getAnimation().get()).isLinkAnimation()
                && ArtFlightTiming.thundercloudAirborne(clip, clock.getElapsedTime());
        if (!airborne) {
            finish(actor);
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (actor == null || !actor.isAlive() || minecraft.level != actor.level()) {
            return;
        }
        Voice voice = VOICES.get(actor);
        // A live voice is kept going by stamping the current game time into its Pulse, which its
        // conditions and updatePosition read.
        if (voice != null && !voice.isStopped() && !voice.ending) {
            voice.pulse.tick = actor.level().getGameTime();
            return;
        }
        if (voice != null) {
            voice.finish();
        }
        voice = new Voice(actor, new Pulse(actor.level().getGameTime()));
        VOICES.put(actor, voice);
        minecraft.getSoundManager().play(voice);
    }

    private static void finish(LivingEntity actor) {
        Voice voice = VOICES.remove(actor);
        if (voice != null) {
            voice.ending = true;
            voice.finish();
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        VOICES.entrySet().removeIf(e -> e.getValue().isStopped() || e.getKey().level() != level);
    }

    /**
     * Holds the last game tick touch refreshed, shared with the Voice's lambdas so a refresh takes
     * effect without rebuilding the sound.
     */
    private static final class Pulse {
        long tick;

        Pulse(long tick) {
            this.tick = tick;
        }
    }

    private static final class Voice extends FadingLoopSound {
        final LivingEntity actor;
        final Pulse pulse;
        boolean ending;

        Voice(LivingEntity actor, Pulse pulse) {
            // The first condition holds while the actor lives and was touched at most one tick
            // ago; the second holds while the client is in the actor's level.
            super(SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS,
                    () -> actor.isAlive() && actor.level().getGameTime() - pulse.tick <= 1,
                    () -> Minecraft.getInstance().level == actor.level());
            this.actor = actor;
            this.pulse = pulse;
            this.volume = 1F;
            this.pitch = 0.7F;
            // Non-relative with linear attenuation, so the sound sits at a world position and
            // fades with distance.
            this.relative = false;
            this.attenuation = SoundInstance.Attenuation.LINEAR;
            updatePosition();
        }

        @Override
        protected void updatePosition() {
            // Once the actor dies or the pulse is over one tick old, for example a pulse at 100
            // read at game time 102, the |= keeps ending true and touch replaces the voice.
            ending |= !actor.isAlive() || actor.level().getGameTime() - pulse.tick > 1;
            x = actor.getX();
            y = actor.getY() + 1D;
            z = actor.getZ();
        }
    }
}
