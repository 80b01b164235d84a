/*
 * Loads per-clip trail timing profiles from a bundled JSON resource once, at class load. attach
 * retimes an animation's Epic Fight trails from its profile. strength ramps intensity from half to
 * full before contact, and particleStrength and factor apply that ramp to a clip time or to a
 * profiled animation playing on an entity. wakeKey and profileSchool turn a profile's school into
 * a wake key or a school choice, which an actor's reviewed variant can override.
 */
package com.bk.arts.client;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.ReviewedArtVariants;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Visual trail timing profiles loaded from weapon_art_visual_trails.json. */
public final class VisualTrailProfiles {
    /**
     * Times are in seconds; start defaults to 0 and extendEnd to false, while contact, end and
     * school must be present.
     */
    private record Profile(double start, double contact, double end, String school, boolean extendEnd) {
    }

    private static final Map<String, Profile> PROFILES = load();

    private VisualTrailProfiles() {
    }

    private static Map<String, Profile> load() {
        try (InputStream stream = VisualTrailProfiles.class.getResourceAsStream(
                "/assets/bks_weapon_arts/weapon_art_visual_trails.json")) {
            // With no resource there are no profiles, so lookups find nothing and the strength
            // methods return 1.
            if (stream == null) return Map.of();
            JsonObject data = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("profiles");
            Map<String, Profile> result = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                JsonObject p = e.getValue().getAsJsonObject();
                result.put(e.getKey(), new Profile(p.has("start") ? p.get("start").getAsDouble() : 0,
                        p.get("contact").getAsDouble(), p.get("end").getAsDouble(),
                        p.get("school").getAsString(), p.has("extendEnd") && p.get("extendEnd").getAsBoolean()));
            }
            // Map.copyOf makes the table immutable but does not keep insertion order, so factor's
            // scan order is unspecified.
            return Map.copyOf(result);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read visual trail rules", e);
        }
    }

    /**
     * Full strength is reached 0.1 seconds before contact: with contact 0.5, full is 0.4, so 0
     * seconds gives 0.5, 0.2 gives 0.75 and 0.4 or later gives 1; a contact of 0.1 or less gives 1
     * throughout.
     */
    public static float strength(double seconds, double contact) {
        double full = Math.max(0, contact - 0.1);
        return (float) (full <= 0 ? 1 : 0.5 + 0.5 * Math.max(0, Math.min(1, seconds / full)));
    }

    public static void attach(StaticAnimation animation, String clip) {
        // Looks up the bare clip name, unlike named, which strips a namespaced path.
        Profile profile = PROFILES.get(clip);
        if (profile == null) return;
        List<TrailInfo> existing = animation.getProperty(ClientAnimationProperties.TRAIL_EFFECT).orElse(List.of());
        List<TrailInfo> trails = new ArrayList<>(existing);
        if (trails.isEmpty()) {
            // With no trails, adds a main-hand trail on Tool_R from z -0.3 to -2.1 spanning the
            // profile's start to end.
            trails.add(TrailInfo.PREVIEWER_DEFAULT_TRAIL.unpackAsBuilder().joint("Tool_R")
                    .startPos(new Vec3(0, 0, -0.3)).endPos(new Vec3(0, 0, -2.1))
                    .itemSkinHand(InteractionHand.MAIN_HAND)
                    .time((float) profile.start(), (float) profile.end()).create());
        } else {
            // Only the earliest-starting trail gets the profile's start, keeping its own end; ties
            // keep the lowest index.
            int first = 0;
            for (int i = 1; i < trails.size(); i++) if (trails.get(i).startTime() < trails.get(first).startTime()) first = i;
            TrailInfo t = trails.get(first);
            trails.set(first, t.unpackAsBuilder().time((float) profile.start(), t.endTime()).create());
        }
        // The latest-ending trail is only ever lengthened, never shortened.
        if (profile.extendEnd() && !trails.isEmpty()) {
            int last = 0;
            for (int i = 1; i < trails.size(); i++) if (trails.get(i).endTime() > trails.get(last).endTime()) last = i;
            TrailInfo t = trails.get(last);
            trails.set(last, t.unpackAsBuilder()
                    .time(t.startTime(), Math.max(t.endTime(), (float) profile.end())).create());
        }
        animation.addProperty(ClientAnimationProperties.TRAIL_EFFECT, List.copyOf(trails));
    }

    private static Profile named(String clip) {
        // The id is the text after the last slash, or the whole clip minus its namespace when
        // there is no slash, so "bks_weapon_arts:a/b" and "bks_weapon_arts:b" both resolve to "b".
        if (clip == null || !clip.startsWith("bks_weapon_arts:")) return null;
        return PROFILES.get(clip.substring(clip.lastIndexOf('/') + 1).replace("bks_weapon_arts:", ""));
    }

    /** Wake key associated with the school of a visual trail profile. */
    public static String wakeKey(String clip) {
        Profile p = named(clip);
        if (p == null) return null;
        // Some schools are renamed to their wake keys; any other name passes through unchanged.
        return switch (p.school()) {
            case "fire" -> "fiery";
            case "frost" -> "frosty";
            case "blood" -> "bloody";
            case "death" -> "destined_death";
            case "sculk" -> "dark";
            case "glintstone" -> "glintstone";
            default -> p.school();
        };
    }

    /** Uses the actor's reviewed variant school when the art accepts one, otherwise the profile's wake key. */
    public static String wakeKey(String clip, LivingEntity actor) {
        if (clip == null || !clip.startsWith("bks_weapon_arts:")) return null;
        String id = clip.substring(clip.lastIndexOf('/') + 1).replace("bks_weapon_arts:", "");
        if (actor == null || !ReviewedArtVariants.accepts(id)) return wakeKey(clip);
        Profile p = named(clip);
        // The profile's school, or NONE without a profile, is the fallback handed to
        // ReviewedArtVariants.school.
        EffectStageConfig.SchoolChoice fallback = profileSchool(p == null ? null : p.school());
        return ReviewedArtVariants.wake(ReviewedArtVariants.school(actor, id, fallback));
    }

    static EffectStageConfig.SchoolChoice profileSchool(String school) {
        if (school == null) return EffectStageConfig.SchoolChoice.NONE;
        // Trimming and lowercasing let both school names and wake keys such as "Fiery" map to a
        // choice.
        return switch (school.trim().toLowerCase(Locale.ROOT)) {
            case "fire", "fiery" -> EffectStageConfig.SchoolChoice.FIRE;
            case "frost", "frosty" -> EffectStageConfig.SchoolChoice.FROST;
            case "lightning", "storm" -> EffectStageConfig.SchoolChoice.LIGHTNING;
            case "holy" -> EffectStageConfig.SchoolChoice.HOLY;
            case "glintstone" -> EffectStageConfig.SchoolChoice.GLINTSTONE;
            case "gravity", "magic" -> EffectStageConfig.SchoolChoice.GRAVITY;
            case "dark", "sculk" -> EffectStageConfig.SchoolChoice.DARK;
            case "blood", "bloody" -> EffectStageConfig.SchoolChoice.BLOOD;
            case "poison", "poisonous" -> EffectStageConfig.SchoolChoice.POISON;
            case "wind" -> EffectStageConfig.SchoolChoice.WIND;
            case "death", "destined_death" -> EffectStageConfig.SchoolChoice.DEATH;
            default -> EffectStageConfig.SchoolChoice.NONE;
        };
    }

    /** Particle strength; zero outside the profile's window when that window starts after zero. */
    public static float particleStrength(String clip, double seconds) {
        Profile p = named(clip);
        // Only profiles that start after 0 are zeroed, with a 1e-6 second tolerance at both edges;
        // a profile starting at 0 keeps its ramp even past its end.
        if (p != null && p.start() > 0 && (seconds < p.start() - 1.0e-6
                || seconds > p.end() + 1.0e-6)) return 0F;
        return p == null ? 1F : strength(seconds, p.contact());
    }

    /** Trail strength for the first profiled animation playing on the owner, at its interpolated time. */
    public static float factor(EntityPatch<?> owner, float partial) {
        if (owner instanceof LivingEntityPatch<?> living) {
            for (Map.Entry<String, Profile> e : PROFILES.entrySet()) {
                // Profiles with no registered animation are skipped.
                var accessor = RosterAnimations.byName(e.getKey());
                if (accessor == null) continue;
                var slot = living.getAnimator().getPlayer(accessor);
                AnimationPlayer player = slot == null ? null : slot.orElse(null);
                if (player != null && !player.isEnd() && player.getRealAnimation() != null
                        && player.getRealAnimation().get() == accessor.get()) {
                    // Interpolates by the partial tick: previous 0.30 and current 0.35 at partial
                    // 0.5 give 0.325.
                    double t = player.getPrevElapsedTime()
                            + (player.getElapsedTime() - player.getPrevElapsedTime()) * partial;
                    return strength(t, e.getValue().contact());
                }
            }
        }
        // Non-living owners and owners playing no profiled animation get full strength.
        return 1F;
    }
}
