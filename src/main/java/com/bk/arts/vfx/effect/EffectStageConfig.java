/*
 * Parses a JSON binding file into an unmodifiable map from a roster clip and source event to the
 * ordered effects chosen for that moment, and rejects the whole file on the first rule it breaks.
 * read walks each binding row and checks the clip against the given RosterTimeline and the event
 * against the timing helpers. It then builds a Choice for each effect entry from field values or
 * defaults and runs validate on it. The text, number and integer helpers supply those defaults,
 * and require turns every failed check into an IllegalArgumentException, so a partial map is never
 * returned.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.GoldBreakerTiming;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.art.SourceArtTiming;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Strict allowlist for explicit per-source-event stage results. */
public final class EffectStageConfig {
    /**
     * Constants are matched by upper-casing the JSON "type" text with the root locale, so
     * "fire_fan" selects FIRE_FAN; an unknown name makes valueOf throw.
     */
    public enum Type { NONE, TRAIL, COATING, ARC, BEAM, EXPLOSION, PATH, BLIZZARD, REDMANES_FLAME, FIRE_FAN, FIRE_AFTERSLASH, DESTINED_DEATH, IGNITION, FROST_CHARGE, WEAPON_TRAIL, PEBBLE, PIERCING_FANG, SOURCE_ART, PROJECTILE }
    public enum SizeClass { SMALL, MEDIUM, HEAVY }
    public enum ArcSize { SMALL, MEDIUM, LARGE }
    public enum SchoolChoice { NONE, FIRE, FROST, LIGHTNING, HOLY, GLINTSTONE, GRAVITY, DARK, BLOOD, POISON, WIND, DEATH }

    /**
     * Map key for one binding row; record equality on both fields is what lets read detect a
     * repeated clip and event pair.
     */
    public record Key(String clip, int sourceEvent) {}
    /**
     * One effect selection whose every field is filled by read, from the entry or from its
     * default, before validate checks it.
     */
    public record Choice(String id, Type type, SchoolChoice school, String combatProfile, double healthDamageScale,
                         SizeClass overallClass, SizeClass chargeClass, boolean chargedSingle, int explosionLevel,
                         int durationTicks, int hitEveryTicks, float rollDegrees, float beamWidth, double beamReach,
                         ArcSize arcSize, float arcSpeedBlocksPerTick, double arcReach,
                         float arcAcceleration, int arcAccelerationDelayTicks, int arcLifetimeTicks,
                         float arcMaxSpeed, boolean explicitHeavy, boolean arcPiercesTargets) {
        /**
         * Copies every component and replaces only the school, so a choice can be re-schooled
         * without touching its timing or arc settings.
         */
        public Choice withSchool(SchoolChoice value) {
            return new Choice(id, type, value, combatProfile, healthDamageScale, overallClass, chargeClass,
                    chargedSingle, explosionLevel, durationTicks, hitEveryTicks, rollDegrees, beamWidth,
                    beamReach, arcSize, arcSpeedBlocksPerTick, arcReach, arcAcceleration,
                    arcAccelerationDelayTicks, arcLifetimeTicks, arcMaxSpeed, explicitHeavy, arcPiercesTargets);
        }
        /**
         * Any positive health scale counts as damaging; zero, the default when the field is
         * absent, keeps the effect visual-only.
         */
        public boolean damaging() { return healthDamageScale > 0.0D; }
    }

    private EffectStageConfig() {}

    public static Map<Key, List<Choice>> read(Reader reader, RosterTimeline timeline) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        // The schema field must be present and equal to 1; a missing field fails the has check
        // before getAsInt runs.
        require(root.has("schema") && root.get("schema").getAsInt() == 1, "Unsupported effect-stage schema");
        Map<Key, List<Choice>> result = new LinkedHashMap<>();
        for (JsonElement entry : root.getAsJsonArray("bindings")) {
            JsonObject row = entry.getAsJsonObject();
            // Absent fields fall back to an empty clip name and event -1, which must still pass
            // the clip lookup and event checks that follow.
            Key key = new Key(text(row, "clip", ""), integer(row, "sourceEvent", -1));
            RosterTimeline.Clip clip = timeline.clip(key.clip());
            require(clip != null, "Unknown roster clip: " + key.clip());
            // The event is accepted if any one of four sources knows it: SourceArtTiming,
            // GoldBreakerTiming, a clip effect with that event that is dispatchable within the
            // clip duration, or a phase with that event whose pre-delay lies in [0, duration).
            require(SourceArtTiming.incoming(clip, key.sourceEvent()) || GoldBreakerTiming.accepts(key.clip(), key.sourceEvent()) || clip.effects().stream().anyMatch(e -> e.sourceEvent() == key.sourceEvent() && e.dispatchable(clip.duration())) || clip.phases().stream().anyMatch(p -> p.sourceEvent() == key.sourceEvent() && p.preDelay() >= 0.0D && p.preDelay() < clip.duration()), "No authored in-clip source event: " + key);
            List<Choice> choices = new ArrayList<>();
            // Effect ids need only be unique within one row, because the set is rebuilt for each
            // binding.
            Set<String> ids = new HashSet<>();
            for (JsonElement selected : row.getAsJsonArray("effects")) {
                JsonObject c = selected.getAsJsonObject();
                // A missing type defaults to NONE, which validate accepts only as a non-damaging
                // entry.
                Type type = Type.valueOf(text(c, "type", "none").toUpperCase(Locale.ROOT));
                int duration = integer(c, "durationTicks", type == Type.COATING ? 600 : 30);
                // A coating written with 300 ticks is raised to 600, so it still meets validate's
                // rule that coatings last exactly 600; any other coating value, say 400, is kept
                // and then rejected.
                if (type == Type.COATING && duration == 300) duration = 600;
                Choice choice = new Choice(text(c, "id", ""), type,
                        SchoolChoice.valueOf(text(c, "school", "none").toUpperCase(Locale.ROOT)),
                        text(c, "combatProfile", ""), number(c, "healthDamageScale", 0.0D),
                        SizeClass.valueOf(text(c, "overallClass", "small").toUpperCase(Locale.ROOT)),
                        SizeClass.valueOf(text(c, "chargeClass", "medium").toUpperCase(Locale.ROOT)),
                        c.has("chargedSingle") && c.get("chargedSingle").getAsBoolean(), integer(c, "explosionLevel", 1),
                        duration, integer(c, "hitEveryTicks", 8), (float) number(c, "rollDegrees", 0.0D),
                        (float) number(c, "beamWidth", 0.40D), number(c, "beamReach", 36.0D),
                        ArcSize.valueOf(text(c, "arcSize", "small").toUpperCase(Locale.ROOT)),
                        (float) number(c, "arcSpeed", 1.0D), number(c, "arcReach", 24.0D),
                        (float) number(c, "arcAcceleration", 0.0D), integer(c, "arcAccelerationDelayTicks", 0),
                        integer(c, "arcLifetimeTicks", 0), (float) number(c, "arcMaxSpeed", 16.0D),
                        c.has("explicitHeavy") && c.get("explicitHeavy").getAsBoolean(),
                        c.has("arcPiercesTargets") && c.get("arcPiercesTargets").getAsBoolean());
                validate(choice);
                require(choice.type() != Type.SOURCE_ART || SourceArtTiming.accepts(key.clip(), key.sourceEvent()), "Unselected source art event");
                // Because && binds tighter than ||, a DESTINED_DEATH choice passes only when both
                // the exact clip name and event 40 match.
                require(choice.type() != Type.DESTINED_DEATH || key.clip().equals("biped_weapon_skill_destined_death_attack1") && key.sourceEvent() == 40, "Destined Death requires its selected source release event");
                require(choice.type() != Type.PIERCING_FANG || key.clip().equals("biped_weapon_skill_piercing_fang_attack1") && key.sourceEvent() == 30, "Piercing Fang requires its current thrust contact");
                // Set.add returns false for an id already seen, so a repeated id in the same row
                // fails here.
                require(ids.add(choice.id()), "Duplicate effect id in " + key + ": " + choice.id());
                choices.add(choice);
            }
            // The 16-entry cap is checked after the loop, so every entry is validated first; an
            // empty effects array passes and stores an empty list.
            require(choices.size() <= 16, "Too many effects in source event: " + key);
            // putIfAbsent returns null only for a new key, so a second row with the same clip and
            // event fails instead of replacing the first; List.copyOf freezes the row's choices.
            require(result.putIfAbsent(key, List.copyOf(choices)) == null, "Duplicate stage/event row: " + key);
        }
        // Map.copyOf returns an unmodifiable map, so the loaded bindings cannot be altered
        // afterwards.
        return Map.copyOf(result);
    }

    /**
     * Checks one choice on its own fields; most rules read as "not this type, or the condition
     * holds", so each one applies only to the types it names.
     */
    private static void validate(Choice c) {
        require(!c.id().isBlank(), "Each effect requires an id within its source event");
        // Double.isFinite rejects NaN and infinities before the range check; 0 to 100 inclusive is
        // allowed.
        require(Double.isFinite(c.healthDamageScale()) && c.healthDamageScale() >= 0.0D && c.healthDamageScale() <= 100.0D,
                "Invalid explicit health adapter: " + c.id());
        require(!c.damaging() || !c.combatProfile().isBlank(), "Damaging effect needs a resolved source combat profile: " + c.id());
        require((c.type() != Type.NONE && c.type() != Type.TRAIL && c.type() != Type.WEAPON_TRAIL) || !c.damaging(), "None/trail must be visual-only");
        // Apart from NONE, WEAPON_TRAIL, PIERCING_FANG and SOURCE_ART, every type needs a school
        // other than NONE, and the school default is none.
        require(c.type() == Type.NONE || c.type() == Type.WEAPON_TRAIL || c.type() == Type.PIERCING_FANG
                        || c.type() == Type.SOURCE_ART || c.school() != SchoolChoice.NONE,
                "Select an explicit effect school");
        require(c.type() != Type.PEBBLE || c.school() == SchoolChoice.GLINTSTONE && c.overallClass() == SizeClass.SMALL,
                "Pebble uses the selected small Glintstone preset");
        require(c.type() != Type.BLIZZARD || c.school() == SchoolChoice.FROST, "Blizzard is Frost-only");
        require(c.type() != Type.REDMANES_FLAME || c.school() == SchoolChoice.FIRE, "Redmanes flame is Fire-only");
        require(c.type() != Type.FIRE_FAN || c.school() == SchoolChoice.FIRE, "Flaming Strike's source fan is Fire-only");
        require(c.type() != Type.FIRE_AFTERSLASH || c.school() == SchoolChoice.FIRE, "Cursed-Blood Slice's delayed eruption is Fire-only");
        require(c.type() != Type.DESTINED_DEATH || c.school() == SchoolChoice.DEATH, "Destined Death is Death-only");
        // The DEATH school is limited to the listed types, so a DEATH BEAM or PATH, for example,
        // is rejected.
        require(c.school() != SchoolChoice.DEATH || c.type() == Type.DESTINED_DEATH || c.type() == Type.COATING
                        || c.type() == Type.IGNITION || c.type() == Type.PIERCING_FANG
                        || c.type() == Type.SOURCE_ART || c.type() == Type.PROJECTILE
                        || c.type() == Type.ARC || c.type() == Type.TRAIL || c.type() == Type.EXPLOSION,
                "Death requires its dedicated aftermath or weapon coating");
        // A coating must be non-damaging, last exactly 600 ticks and use one of the nine listed
        // schools; WIND, GLINTSTONE and NONE are excluded.
        require(c.type() != Type.COATING || (!c.damaging() && c.durationTicks() == 600
                        && Set.of(SchoolChoice.FIRE, SchoolChoice.POISON, SchoolChoice.LIGHTNING,
                        SchoolChoice.FROST, SchoolChoice.BLOOD, SchoolChoice.DARK, SchoolChoice.GRAVITY,
                        SchoolChoice.HOLY, SchoolChoice.DEATH).contains(c.school())),
                "Coatings use the selected 30-second payload and never deal a separate direct hit");
        require(c.type() != Type.DESTINED_DEATH || c.combatProfile().equals("destined_death_initial"),
                "Destined Death requires its resolved three-stage source profile");
        // Paths exist for five schools only: FIRE, FROST, DARK, GLINTSTONE and POISON.
        require(c.type() != Type.PATH || Set.of(SchoolChoice.FIRE, SchoolChoice.FROST, SchoolChoice.DARK, SchoolChoice.GLINTSTONE, SchoolChoice.POISON).contains(c.school()), "No authored path for this school");
        // WIND is allowed only with the listed types, so a WIND BEAM or PATH fails.
        require(c.school() != SchoolChoice.WIND || c.type() == Type.ARC || c.type() == Type.IGNITION
                        || c.type() == Type.PIERCING_FANG || c.type() == Type.SOURCE_ART
                        || c.type() == Type.PROJECTILE
                        || c.type() == Type.ARC || c.type() == Type.TRAIL || c.type() == Type.EXPLOSION,
                "Only the existing authored Wind arc is available in this adapter");
        // A HEAVY overall or charge class passes only if chargedSingle or explicitHeavy is set;
        // both default to false, while the class defaults are SMALL and MEDIUM.
        require((c.overallClass() != SizeClass.HEAVY && c.chargeClass() != SizeClass.HEAVY)
                || c.chargedSingle() || c.explicitHeavy(), "Heavy requires a single charged attack or an explicit user Heavy selection");
        require(c.explosionLevel() >= 1 && c.explosionLevel() <= 3, "Explosion footprint level must be 1..3");
        // Duration and hit interval must each lie in 1 to 1200 ticks, and the roll must be finite.
        require(c.durationTicks() >= 1 && c.durationTicks() <= 1200 && c.hitEveryTicks() >= 1 && c.hitEveryTicks() <= 1200 && Float.isFinite(c.rollDegrees()), "Invalid effect timing/orientation");
        // Beam width must be in (0, 16] and reach in (0, 128]; the defaults 0.40 and 36 pass.
        require(Float.isFinite(c.beamWidth()) && c.beamWidth() > 0.0F && c.beamWidth() <= 16.0F && Double.isFinite(c.beamReach()) && c.beamReach() > 0.0D && c.beamReach() <= 128.0D, "Invalid beam width/reach");
        require(Float.isFinite(c.arcSpeedBlocksPerTick()) && c.arcSpeedBlocksPerTick() > 0.0F && c.arcSpeedBlocksPerTick() <= 16.0F
                && Double.isFinite(c.arcReach()) && c.arcReach() > 0.0D && c.arcReach() <= 128.0D, "Invalid arc speed/reach");
        // Max speed must be at least the start speed and at most 16, so the defaults of speed 1
        // and max 16 pass, but a speed of 10 with a max of 8 fails.
        require(Float.isFinite(c.arcAcceleration()) && c.arcAcceleration() >= 0.0F && c.arcAcceleration() <= 16.0F
                && c.arcAccelerationDelayTicks() >= 0 && c.arcAccelerationDelayTicks() <= 1200
                && c.arcLifetimeTicks() >= 0 && c.arcLifetimeTicks() <= 1200
                && Float.isFinite(c.arcMaxSpeed()) && c.arcMaxSpeed() >= c.arcSpeedBlocksPerTick()
                && c.arcMaxSpeed() <= 16.0F, "Invalid arc acceleration/lifetime/max speed");
    }
    /**
     * Each helper uses the fallback only when the key is absent; a present key is always converted
     * by Gson, so a value of the wrong kind fails there instead of falling back.
     */
    private static String text(JsonObject o, String key, String fallback) { return o.has(key) ? o.get(key).getAsString() : fallback; }
    private static double number(JsonObject o, String key, double fallback) { return o.has(key) ? o.get(key).getAsDouble() : fallback; }
    private static int integer(JsonObject o, String key, int fallback) { return o.has(key) ? o.get(key).getAsInt() : fallback; }
    /**
     * Every failed rule becomes an IllegalArgumentException carrying its message, which ends read
     * before any map is returned.
     */
    private static void require(boolean valid, String message) { if (!valid) throw new IllegalArgumentException(message); }
}
