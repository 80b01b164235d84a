/*
 * Describes fixed stance, poise and reaction data for hits dealt by deferred effects, validates
 * it, and encodes it as a semicolon-separated token. run installs that token as the stagger
 * context around a damage call, and fromToken turns such a token back into a profile. Named
 * profiles come from a bundled JSON resource, read once on first use through the nested holder
 * class.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxPoise;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Combat profile applied to deferred effect hits; round-trips through a string token. */
public record EffectCombatProfile(String id, int sourceAttackId, double stance, double poiseScale, String reaction) {
    private static final String PREFIX = "effect_profile_v1;";
    private static final Set<String> REACTIONS = Set.of("none", "minimum", "short", "medium", "long",
            "push", "weakpoint", "knockdown", "blowaway", "breath", "launch", "slam");

    /**
     * Rejects blank ids, negative or non-finite stance and scale, and unknown reactions. The
     * product is also checked, so a stance of 1e200 with a scale of 1e200 fails because poise()
     * would be infinite.
     */
    public EffectCombatProfile {
        if (id == null || id.isBlank() || sourceAttackId < 0 || !Double.isFinite(stance) || stance < 0
                || !Double.isFinite(poiseScale) || poiseScale < 0 || !Double.isFinite(stance * poiseScale)
                || reaction == null || !REACTIONS.contains(reaction))
            throw new IllegalArgumentException("Invalid effect combat profile: " + id);
    }

    public double poise() { return stance * poiseScale; }
    /**
     * Example: attack 3, stance 2.5, scale 4.0 and reaction short encode as
     * effect_profile_v1;3;2.5;4.0;short.
     */
    public String token() { return PREFIX + sourceAttackId + ';' + stance + ';' + poiseScale + ';' + reaction; }
    public static boolean isToken(String value) { return value != null && value.startsWith(PREFIX); }

    public static EffectCombatProfile fromToken(String value) {
        if (!isToken(value)) return null;
        try {
            // The -1 limit keeps trailing empty fields, so a missing reaction becomes an empty
            // string that validation then rejects.
            String[] fields = value.substring(PREFIX.length()).split(";", -1);
            if (fields.length != 4) return null;
            return new EffectCombatProfile("captured", Integer.parseInt(fields[0]),
                    Double.parseDouble(fields[1]), Double.parseDouble(fields[2]), fields[3]);
        } catch (IllegalArgumentException invalid) { return null; }
    }

    /** Runs the action with this profile's token as the stagger context. */
    public void run(Runnable action) { StaggerContext.with(token(), () -> { action.run(); return null; }); }
    /**
     * Uses the precomputed poise (stance times scale) and the raw stance for the fixed stagger.
     */
    public void hit(LivingEntity target, LivingEntity caster, Vec3 from) { VfxPoise.fixedHit(target, caster, poise(), stance, reaction, from); }

    /**
     * Throws for ids that are absent or were marked unresolved in the resource.
     */
    public static EffectCombatProfile named(String id) {
        EffectCombatProfile result = Profiles.ALL.get(id);
        if (result == null) throw new IllegalArgumentException("No resolved source combat profile: " + id);
        return result;
    }

    public static Map<String, EffectCombatProfile> all() { return Profiles.ALL; }

    private static final class Profiles {
        /**
         * Loaded on first access to the holder class. A missing, unreadable or invalid resource
         * throws during that initialisation.
         */
        static final Map<String, EffectCombatProfile> ALL = read();

        private static Map<String, EffectCombatProfile> read() {
            try (InputStream stream = EffectCombatProfile.class.getResourceAsStream("/assets/bks_weapon_arts/weapon_art_combat_profiles.json")) {
                if (stream == null) throw new IllegalStateException("Missing weapon-art source combat profiles");
                JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                Map<String, EffectCombatProfile> result = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("profiles").entrySet()) {
                    JsonObject p = entry.getValue().getAsJsonObject();
                    // Unresolved entries are skipped rather than validated.
                    if (!p.get("resolved").getAsBoolean()) continue;
                    result.put(entry.getKey(), new EffectCombatProfile(entry.getKey(), p.get("sourceAttackId").getAsInt(),
                            p.get("stance").getAsDouble(), p.get("minecraftPoisePerStance").getAsDouble(), p.get("reaction").getAsString()));
                }
                // Returns an unmodifiable copy. Map.copyOf does not promise to keep the reading
                // order.
                return Map.copyOf(result);
            } catch (IOException e) { throw new IllegalStateException("Cannot read source combat profiles", e); }
        }
    }
}
