package com.bk.arts.vfx;

import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.flight.School;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Cast-moment sounds for the reviewed skill packs: one fixed-range event per school x moment x size class.
 * The moments are `swing`, `launch` and `impact` ("explosion" is accepted as an alias for impact).
 */
public final class ReviewedSkillSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");
    private static final Map<String, Supplier<SoundEvent>> EVENTS = new HashMap<>();

    /** Sound for an art's takeoff moment. */
    public static final java.util.function.Supplier<SoundEvent> TAKEOFF = SOUNDS.register("reviewed.art.takeoff",
            () -> SoundEvent.createFixedRangeEvent(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "reviewed.art.takeoff"), 32.0F));

    static {
        // The ids here are compared with School.key() in get(). Poison and rot are not listed, so
        // get() returns null for them and play() uses the Sfx fallback. That makes 10 schools x 3
        // moments = 30 events per size class.
        for (String school : new String[]{"fire", "frost", "lightning", "holy", "glint", "gravity", "dark", "blood", "wind", "death"}) {
            for (String role : new String[]{"swing", "launch", "impact"}) {
                for (EffectStageConfig.SizeClass size : EffectStageConfig.SizeClass.values()) {
                    // For example "fire.launch.small". get() builds its lookup key the same way,
                    // with the size name lowercased under Locale.ROOT.
                    String key = school + "." + role + "." + size.name().toLowerCase(Locale.ROOT);
                    String name = "reviewed.skill." + key;
                    // The map holds suppliers, not events, because each event exists only once the
                    // deferred registry has run. `name` is a per-iteration local, so each lambda
                    // captures its own id.
                    EVENTS.put(key, SOUNDS.register(name,
                            () -> SoundEvent.createFixedRangeEvent(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", name), 32.0F)));
                }
            }
        }
    }

    private ReviewedSkillSounds() {}

    /**
     * This must be handed the mod bus before any supplier in EVENTS or TAKEOFF is read.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    /** @param role the sfx_moment literal: "swing", "launch", or "impact" ("explosion" accepted as the impact alias). */
    public static SoundEvent get(School school, String role, EffectStageConfig.SizeClass size) {
        if (school == null || role == null) return null;
        String moment = role.equals("explosion") ? "impact" : role;
        // A null size falls back to SMALL, so callers may omit it.
        EffectStageConfig.SizeClass selectedSize = size == null ? EffectStageConfig.SizeClass.SMALL : size;
        Supplier<SoundEvent> event = EVENTS.get(school.key() + "." + moment + "."
                + selectedSize.name().toLowerCase(Locale.ROOT));
        // Null for an unlisted school, an unknown moment, or a size with no event. play() handles
        // the null, so other callers must too.
        return event == null ? null : event.get();
    }

    /**
     * Plays the registered sound, or for poison and rot, which have none, falls back to the Sfx timeline.
     */
    public static void play(ServerLevel level, Vec3 at, School school, String role,
                            EffectStageConfig.SizeClass size) {
        SoundEvent event = get(school, role, size);
        if (event != null) {
            // Passing a null player means everyone in range hears it, including the caster.
            level.playSound(null, at.x, at.y, at.z, event, SoundSource.PLAYERS, 1.0F, 1.0F);
        } else if (school == School.POISON || school == School.ROT) {
            Sfx.Moment moment = switch (role) {
                case "swing" -> Sfx.Moment.SWING;
                case "launch" -> Sfx.Moment.LAUNCH;
                // "impact", "explosion" and any other moment all map to the landing sound.
                default -> Sfx.Moment.LAND;
            };
            Sfx.moment(level, at, Sfx.Family.POISON, moment);
        }
    }
}
