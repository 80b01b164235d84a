package com.bk.arts.vfx;

import com.bk.arts.vfx.flight.School;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Ignition sounds: launch, impact and explosion events per school, registered as
 * fixed-range events under {@code reviewed.ignition.*}.
 */
public final class ReviewedIgnitionSounds {
    private ReviewedIgnitionSounds() {
    }

    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> EVENTS =
            new HashMap<>();

    static {
        // One event per school and role, keyed as "school.role".
        for (String school : new String[]{"fire", "frost", "lightning", "holy",
                "glint", "gravity", "dark", "blood", "wind", "death"}) {
            for (String role : new String[]{"launch", "impact", "explosion"}) {
                String name = "reviewed.ignition." + school + "." + role;
                // Keys take the form "school.role", for example "fire.launch". play builds the
                // same key from School.key(), so both must spell schools the same way.
                EVENTS.put(school + "." + role, SOUNDS.register(name,
                        () -> SoundEvent.createFixedRangeEvent(
                                ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", name),
                                32.0F)));
            }
        }
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    /**
     * Play a school's {@code launch}, {@code impact}, or {@code explosion} sound;
     * schools without one fall back to the poison family's moment.
     */
    public static void play(ServerLevel level, Vec3 at, School school, String role) {
        // A missing key, from an unlisted school or from a role other than the three, falls back
        // below.
        var event = EVENTS.get(school.key() + "." + role);
        if (event != null) {
            // Played at full volume 1.0, unlike the death sounds at 0.6.
            level.playSound(null, at.x, at.y, at.z, event.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            // Only "launch" maps to LAUNCH. Impact, explosion and any other role map to LAND.
            Sfx.moment(level, at, Sfx.Family.POISON,
                    role.equals("launch") ? Sfx.Moment.LAUNCH : Sfx.Moment.LAND);
        }
    }
}
