/*
 * Reads a table of effect rows, keyed by animation clip and event, from a bundled JSON resource
 * when the class loads. When an event fires, cast picks the row's branch to spawn visuals, play
 * sounds and schedule damage. Damage is dealt by objects registered with EffectTicker. Contact
 * zones and the frost and gold waves also implement ThreatSource, so pendingThreats can list the
 * hits they will still deal inside an area. Each of these effects keeps its own tick counter and
 * hit sets, which both its ticks and its threat reports read, so a victim it has already hit stops
 * being reported.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;

public final class SourceArtEffects {
    private static final String EARLY =
        "biped_weapon_skill_divine_beast_frost_stomp_attack1_early_release";

    /**
     * Record equality makes the same effect instance and phase compare equal across separate
     * pendingThreats calls. FrostWave uses the patch row as the phase, so each row is a separate
     * threat; every other effect uses 0.
     */
    private record ThreatIdentity(ThreatSource effect, int phase) {}
    /**
     * pendingThreats finds these with an instanceof test over the ticker snapshot, so an effect is
     * queryable only while it is registered.
     */
    private interface ThreatSource extends TickingEffect {
        void threats(List<Threat> result, ServerLevel level, AABB area, UUID victim);
    }

    /**
     * ticksUntilHit is 0 for contact zones, which are already active, and the ticks left before
     * eruption for wave patches. activeTicksRemaining is the zone's remaining lifetime for contact
     * zones and 1 for single-shot waves.
     */
    public record Threat(Object identity, UUID caster, String kind, Vec3 center, double radius, int ticksUntilHit,
                         int activeTicksRemaining, boolean physical) {
        /**
         * Uses the same sphere-versus-box test as hit. Hit also requires line of sight and a
         * non-allied target, so intersecting does not guarantee damage.
         */
        public boolean intersects(AABB body) { return touches(center, radius, body); }
    }
    /** Collects the threats every live effect still poses inside the given area. */
    public static List<Threat> pendingThreats(ServerLevel level, AABB area, UUID victim) {
        List<Threat> result = new ArrayList<>();
        for (TickingEffect effect : EffectTicker.snapshot())
            if (effect instanceof ThreatSource source) source.threats(result, level, area, victim);
        // The copy is unmodifiable, and threats appear in ticker snapshot order.
        return List.copyOf(result);
    }

    /**
     * Drops threats with no active ticks left or a negative delay. A null area disables the area
     * filter. The area test uses the sphere's bounding cube, which is looser than touches: center
     * (0,0,0) with radius 2 tests the box from -2 to 2 on every axis.
     */
    private static void threat(List<Threat> result, ThreatSource effect, int phase, LivingEntity caster, String kind,
                               Vec3 center, double radius, int delay, int remaining, boolean physical, AABB area) {
        if (remaining <= 0 || delay < 0) return;
        if (area != null && !new AABB(center, center).inflate(radius).intersects(area)) return;
        result.add(new Threat(new ThreatIdentity(effect, phase), caster.getUUID(), kind, center, radius, delay, remaining,
            physical));
    }

    /**
     * Horizontal overlap only, because the ground height is not known yet. The chunk check runs
     * last, so ground probing happens only where the chunk is loaded.
     */
    private static boolean inspectGround(ServerLevel level, Vec3 at, double radius, AABB area) {
        return (area == null || at.x + radius >= area.minX && at.x - radius <= area.maxX
            && at.z + radius >= area.minZ && at.z - radius <= area.maxZ) && level.hasChunkAt(BlockPos.containing(at));
    }
    /** Source effect rows keyed by clip and event. */
    private static final Map<EffectStageConfig.Key, JsonObject> ROWS = read();

    private SourceArtEffects() {}

    /**
     * Clamps the point into the box to get its nearest point, then compares squared distances.
     * Example: at (0,0,0), radius 1, and a box spanning x 0.8..1.5 that contains y and z 0. The
     * nearest point is (0.8,0,0), the squared distance is 0.64 ≤ 1, so it touches. A point inside
     * the box has distance 0.
     */
    private static boolean touches(Vec3 at, double radius, AABB b) {
        Vec3 nearest = new Vec3(Math.max(b.minX, Math.min(at.x, b.maxX)), Math.max(b.minY, Math.min(at.y, b.maxY)),
            Math.max(b.minZ, Math.min(at.z, b.maxZ)));
        return nearest.distanceToSqr(at) <= radius * radius;
    }
    /**
     * Every row needs a string clip and an integer event. A missing resource, a malformed row or a
     * duplicate key throws during static initialization, which makes the class unusable.
     */
    private static Map<EffectStageConfig.Key, JsonObject> read() {
        try (InputStream stream = SourceArtEffects.class.getResourceAsStream(
            "/assets/bks_weapon_arts/remaining_art_sources.json")) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(stream),
                StandardCharsets.UTF_8)).getAsJsonObject();
            Map<EffectStageConfig.Key, JsonObject> rows = new HashMap<>();
            for (JsonElement v : json.getAsJsonArray("rows")) {
                JsonObject r = v.getAsJsonObject();
                EffectStageConfig.Key key = new EffectStageConfig.Key(r.get("clip").getAsString(),
                    r.get("event").getAsInt());
                // put returns the previous value, so a non-null result means two rows share a clip
                // and event.
                if (rows.put(key, r) != null) throw new IllegalArgumentException("Duplicate source effect " + key);
            }
            return Map.copyOf(rows);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
    public static boolean accepts(String clip, int event) {
        return ROWS.containsKey(new EffectStageConfig.Key(clip, event));
    }
    /** True when event 8 of the early-release frost stomp is entered through a transition spanning time zero. */
    public static boolean incoming(RosterTimeline.Clip c, int event) {
        // Both bounds are strict: a transition that starts or ends exactly at time zero does not
        // count.
        return c.id().equals(EARLY) && event == 8 && c.incomingTransitions().stream()
            .anyMatch(e -> e.sourceEvent() == 8 && e.start() < 0 && e.end() > 0);
    }
    /** Waterfowl dance clips are physical; every other clip is magical. */
    public static boolean magical(String clip) { return !clip.startsWith("biped_weapon_skill_waterfowl_dance_"); }

    /**
     * An absent key gives the fallback. An explicit value, including 0, overrides it.
     */
    private static double number(JsonObject row, String key, double fallback) {
        return row.has(key) ? row.get(key).getAsDouble() : fallback;
    }
    /**
     * Returns false when no row matches or the kind has no branch. Otherwise it returns true,
     * including for later thundercloud releases that do nothing. The waterfowl kind is checked
     * first, then the two storm clips by name, so those two clips explode whatever their row kind
     * says. In preview, the waterfowl zone stays fixed, storm uses a point just ahead of the
     * caster, and thundercloud counts its own ticks.
     */
    public static boolean cast(ServerLevel level, LivingEntity caster, String clip, int event,
        EffectStageConfig.Choice choice, EffectCombatProfile profile, float damage, boolean preview) {
        JsonObject row = ROWS.get(new EffectStageConfig.Key(clip, event));
        if (row == null) return false;
        String kind = row.get("kind").getAsString();
        // No school choice falls back to wind. Otherwise PiercingFang resolves the school for this
        // caster.
        School school = choice.school() == EffectStageConfig.SchoolChoice.NONE
            ? School.WIND : PiercingFang.school(caster, choice.school());
        FlightSpec visual = SkillFx.spec(school, FlightSpec.Tier.MID, 1f, 12, 6);
        Vec3 forward = ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0, false);
        Vec3 at = caster.position();
        // Radius defaults to 1. Life defaults to the choice's duration and is truncated to whole
        // ticks.
        double radius = number(row, "radius", 1);
        int life = (int) number(row, "life", choice.durationTicks());
        if (kind.equals("waterfowl")) {
            boolean finish = row.has("finisher") && row.get("finisher").getAsBoolean();
            // Worked scale: a radius of 2 gives a contact radius of 2.7. If boundsRadius returned
            // 1.5, the model scale would be 2.7 / 1.5 = 1.8.
            SlashAftermath.Kind model = finish
                ? SlashAftermath.Kind.WATERFOWL_FINISHER
                : SlashAftermath.Kind.WATERFOWL;
            // Scale the aftermath model so its bounds match the contact radius.
            float scale = (float)(radius * 1.35 / SlashAftermath.boundsRadius(model));
            // Spawned half a block ahead and one block up, the same point the contact zone starts
            // from. It is white without a school, otherwise the school's color stop 5.
            VfxEntity.of(level, at.add(forward.scale(0.5)).add(0, 1, 0),
                    finish ? VfxStyle.WATERFOWL_FINISHER : VfxStyle.WATERFOWL_AFTERMATH)
                .frames(1).radius(scale)
                .extent(SlashAftermath.arcCount(model))
                .yaw(WeaponDirection.bodyYaw(caster))
                .lifetime(SlashAftermath.lifetime(model))
                .color(choice.school() == EffectStageConfig.SchoolChoice.NONE ? 0xFFFFFF : school.stop(5))
                .follow(caster).intensity(1f).spawn();
            if (choice.school() != EffectStageConfig.SchoolChoice.NONE)
                ElementalArts.slashLook(caster, ReviewedArtVariants.wake(choice.school()),
                    Math.max(1, choice.durationTicks()));
            // If the sound is not registered, the lookup yields null and the whoosh is skipped.
            SoundEvent cut = BuiltInRegistries.SOUND_EVENT.getOptional(
                ResourceLocation.fromNamespaceAndPath("epicfight", "entity.weapon.whoosh_sharp")
            ).orElse(null);
            if (cut != null) level.playSound(null, at.x, at.y, at.z, cut,
                SoundSource.PLAYERS, .25f, 1f);
            // Physical damage. Outside preview the zone follows the caster and ends if the
            // animation is cancelled. It lasts at least one tick.
            contact(level, caster, at.add(forward.scale(.5)).add(0, 1, 0), radius * 1.35, damage, profile, Math.max(1, choice.durationTicks()), true, !preview);
        } else if (clip.equals("biped_weapon_skill_storm_stomp_attack1") || clip.equals("biped_weapon_skill_storm_assault_attack1")) {
            // Outside preview the foot position is sampled at the row's release point, default
            // 0.6. That requires the clip to resolve to an animation.
            Vec3 foot = preview ? at.add(forward.scale(.25))
                : WeaponPathSample.foot(caster, (StaticAnimation) RosterAnimations.byName(clip).get(), (float) number(row, "release", .6));
            // Wind uses density 0.75, every other school 1.
            explode(level, caster, foot, visual, damage, profile, school == School.WIND ? .75f : 1f);
        } else if (kind.equals("gust")) {
            // Ground height is searched from half a block above the caster's feet.
            Vec3 ground = new Vec3(at.x, Bursts.groundNear(level, at.add(0, .5, 0)), at.z);
            FlightPacket.vortex(level, visual, ground, forward, life, 0.7f, (float) radius, 0f, 12, .32f);
            ReviewedIgnitionSounds.play(level, ground, school, "impact");
            // Magical and fixed in place: this zone does not follow the caster or watch for
            // cancellation.
            contact(level, caster, ground.add(0, .5, 0), radius, damage, profile, life, false, false);
        } else if (kind.equals("impact")) {
            Vec3 point = at.add(forward.scale(.8)).add(0, .25, 0);
            FlightPacket.landing(level, visual, point, forward, true);
            ReviewedIgnitionSounds.play(level, point, school, "impact");
            contact(level, caster, point, radius, damage, profile, life, false, false);
        } else if (kind.equals("thundercloud")) {
            // Only the earliest release of the clip starts the cloud; it lasts until the latest end.
            double first = ROWS.values().stream().filter(r -> r.get("clip").getAsString().equals(clip))
                .mapToDouble(r -> number(r, "release", 0)).min().orElse(0);
            // The current row belongs to this clip, so the stream is never empty. Example:
            // releases 0.4 and 0.9 with ends 1.2 and 1.6 give first 0.4 and end 1.6.
            double end = ROWS.values().stream().filter(r -> r.get("clip").getAsString().equals(clip))
                .mapToDouble(r -> number(r, "end", 0)).max().orElse(first);
            // The tolerance absorbs rounding. Every row whose release equals the minimum starts
            // its own cloud.
            if (number(row, "release", 0) > first + 1e-6) return true;
            // Converts seconds to ticks at 20 per second. In the example above, round(1.2 × 20) =
            // 24 ticks. The result is never below 1.
            int duration = Math.max(1, (int) Math.round((end - first) * 20));
            ElementalArts.slashLook(caster, ReviewedArtVariants.wake(choice.school()), duration);
            // Captured at cast time so the cloud tracks this particular animation run.
            AnimationRelease.Token token = AnimationRelease.capture(caster);
            EffectTicker.add(new TickingEffect() {
                int age;
                int last = -1;

                @Override public boolean tick() {
                    // Ends silently if the caster dies or changes level. Cancellation only matters
                    // outside preview.
                    if (!caster.isAlive() || caster.level() != level || !preview && token.cancelled()) return true;
                    // Preview has no animation token, so it counts its own ticks.
                    int elapsed = preview ? age++ : token.elapsedTicks();
                    if (preview ? elapsed >= duration : token.ready(duration)) {
                        // Explodes at the caster's current position and facing, not where the cast
                        // began.
                        explode(level, caster, caster.position().add(ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0, false).scale(.8)),
                            visual, damage, profile);
                        return true;
                    }
                    // Sends only when the elapsed value changes, so a stalled animation clock does
                    // not resend. The packet uses the cast-time forward vector.
                    if (elapsed != last) {
                        last = elapsed;
                        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual,
                            WeaponPathSample.chest(caster), forward, 0, 0));
                    }
                    return false;
                }
            });
        } else if (kind.equals("frost_stomp")) {
            // Frost stomp rows must carry a boolean charged field.
            boolean charged = row.get("charged").getAsBoolean();
            new FrostWave(level, caster, at, forward, visual, damage, profile, charged).start();
        } else if (kind.equals("gold_wave")) {
            new GoldWave(level, caster, at, forward, visual, damage, profile).start();
        } else return false;
        return true;
    }

    /**
     * Density 1 is the default for callers that don't pass one.
     */
    private static void explode(ServerLevel level, LivingEntity caster, Vec3 point, FlightSpec visual,
        float damage, EffectCombatProfile profile) { explode(level, caster, point, visual, damage, profile, 1f); }
    private static void explode(ServerLevel level, LivingEntity caster, Vec3 point, FlightSpec visual,
        float damage, EffectCombatProfile profile, float density) {
        // Snaps the point to nearby ground, searching from half a block above it.
        Vec3 ground = new Vec3(point.x, Bursts.groundNear(level, point.add(0, .5, 0)), point.z);
        ReviewedIgnitionSounds.play(level, ground, visual.school(), "explosion");
        // The callback runs per target, and a null profile skips the hit hook.
        ExplosionFx.burst(level, caster, visual, ground, new Vec3(0, 1, 0),
            ExplosionSize.fromLevel(1), damage, target -> {
                if (profile != null) profile.hit(target, caster, ground);
            }, density);
    }
    /**
     * Registers a zone that calls hit once per tick for its lifetime. Its own hit set means each
     * target is damaged at most once per zone.
     */
    private static void contact(ServerLevel level, LivingEntity caster, Vec3 at, double radius, float damage,
        EffectCombatProfile profile, int ticks, boolean physical, boolean follow) {
        Set<UUID> hit = new HashSet<>();
        AnimationRelease.Token token = AnimationRelease.capture(caster);
        EffectTicker.add(new ThreatSource() {
            int age;
            // A following zone is re-centered each tick from the caster's current position and
            // yaw. Otherwise it stays at the cast point.
            private Vec3 center() {
                return follow ? caster.position().add(ForwardArcAim.direction(WeaponDirection.bodyYaw(caster), 0, false)
                    .scale(.5)).add(0, 1, 0) : at;
            }
            @Override public boolean tick() {
                // age is compared before incrementing: with ticks = 3, hit runs at ages 0, 1 and
                // 2, and the fourth call ends the zone.
                if (age++ >= ticks || !caster.isAlive() || caster.level() != level || follow && token.cancelled()) return true;
                hit(level, caster, center(), radius, damage, profile, hit, physical);
                return false;
            }
            @Override public void threats(List<Threat> result, ServerLevel world, AABB area, UUID victim) {
                // Mirrors tick's stop conditions so queries do not report a zone that will not
                // strike again. It uses the snapshot form of the cancellation check.
                if (world != level || damage <= 0 || profile == null || age >= ticks || !caster.isAlive()
                    || caster.level() != level || hit.contains(victim) || follow && token.cancelledSnapshot()) return;
                // Delay 0 because the zone is already active. The remaining ticks equal the
                // lifetime minus age.
                threat(result, this, 0, caster, physical ? "waterfowl" : "contact", center(), radius, 0,
                    ticks - age, physical, area);
            }
        });
    }
    /**
     * First gathers candidates from a cube enlarged by the radius, then keeps only those whose box
     * touches the sphere. It skips the caster, dead entities, spectators, allies in either
     * direction, already-hit targets, players the caster may not harm, and anything out of sight.
     */
    private static void hit(ServerLevel level, LivingEntity caster, Vec3 at, double radius, float damage,
        EffectCombatProfile profile, Set<UUID> hit, boolean physical) {
        if (damage <= 0 || profile == null) return;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius),
                candidate -> candidate != caster && candidate.isAlive() && !candidate.isSpectator()
                    && !candidate.isAlliedTo(caster) && !caster.isAlliedTo(candidate) && !hit.contains(candidate.getUUID()))) {
            if (caster instanceof Player casterPlayer && target instanceof Player targetPlayer
                    && !casterPlayer.canHarmPlayer(targetPlayer)) continue;
            if (!touches(at, radius, target.getBoundingBox()) || !caster.hasLineOfSight(target)) continue;
            // Physical hits use the mod's waterfowl damage type, and that lookup throws if the
            // type is not registered. Other hits use player or mob attack damage depending on the
            // caster.
            DamageSource ds = physical ? new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE,
                        ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "waterfowl"))), caster, caster)
                : caster instanceof Player attacker ? caster.damageSources().playerAttack(attacker)
                : caster.damageSources().mobAttack(caster);
            // A target is recorded only when hurt succeeds, so a target whose damage was refused
            // stays eligible on later ticks.
            profile.run(() -> { if (target.hurt(ds, damage)) { hit.add(target.getUUID()); profile.hit(target, caster, at); } });
        }
    }

    /**
     * Frost stomp: four lanes of ground patches fanning out from the caster, each row erupting
     * once its travel time has elapsed. Each row hits a target at most once.
     */
    private static class FrostWave implements ThreatSource {
        /**
         * born is the ticker tick on which the patch erupts.
         */
        record Patch(Vec3 at, int born, double radius, int row, int lane) {}
        final ServerLevel level; final LivingEntity caster; final Vec3 origin, forward; final FlightSpec visual;
        final float damage; final EffectCombatProfile profile; final boolean charged;
        /**
         * tick starts at 0. sounded limits the impact sound to the first erupting patch.
         */
        final List<Patch> patches = new ArrayList<>(); int tick; boolean sounded;

        FrostWave(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 forward, FlightSpec visual,
            float damage, EffectCombatProfile profile, boolean charged) {
            this.level = level; this.caster = caster; this.origin = origin; this.forward = forward;
            this.visual = visual; this.damage = damage; this.profile = profile; this.charged = charged;
            // Lane headings are -30, -10, 10 and 30 degrees when charged, and -24, -8, 8 and 24
            // otherwise.
            for (int lane = 0; lane < 4; lane++) {
                double angle = Math.toRadians((charged ? -30 : -24) + lane * (charged ? 20 : 16));
                double distance = .77, time = 0;
                for (int row = 0; row < (charged ? 5 : 4); row++) {
                    // Row 0 gives flight ≈ 0.0664 s, since sqrt(2 × 0.9712 / 440) ≈ 0.0664. Every
                    // later row gives ≈ 0.0603 s.
                    double flight = Math.sqrt(2 * ((row == 0 ? 1.1712 : 1.0) - .2) / 440.0);
                    // Row 0 reaches 0.77 + 20 × 0.0664 ≈ 2.10 blocks. Row 1 reaches ≈ 3.91. Row 4
                    // uses a factor of 50.
                    distance += (row == 0 ? 20 : row == 4 ? 50 : 30) * flight;
                    // Later rows add a 0.15 s pause. The born ticks are 2, 6, 10, 14 and 19;
                    // subtracting the small epsilon keeps an exact tick value from rounding up.
                    time += flight + (row > 0 ? .15 : 0);
                    patches.add(new Patch(origin.add(forward.yRot((float) angle).scale(distance)),
                        (int) Math.ceil(time * 20.0 - 1.0E-5), charged ? 1.7 : 1.3, row, lane));
                }
            }
        }
        /**
         * Plays the launch sound before registering.
         */
        void start() { ReviewedIgnitionSounds.play(level, origin, visual.school(), "launch"); EffectTicker.add(this); }
        private Vec3 ground(Patch p) {
            return new Vec3(p.at.x, Bursts.groundNear(level, p.at.add(0, .5, 0)), p.at.z);
        }
        @Override public void threats(List<Threat> result, ServerLevel world, AABB area, UUID victim) {
            if (world != level || damage <= 0 || profile == null || !caster.isAlive() || caster.level() != level) return;
            for (Patch p : patches) {
                // Skips patches that have already erupted, rows that already hit this victim, and
                // patches outside the area or in unloaded chunks.
                if (p.born <= tick || rankHits.getOrDefault(p.row, Set.of()).contains(victim)
                    || !inspectGround(level, p.at, p.radius, area)) continue;
                // Uses the same 2.5-block height limit as tick, so patches that will never erupt
                // are not reported.
                Vec3 at = ground(p); if (Math.abs(at.y - origin.y) > 2.5) continue;
                // Phase is the row. The delay counts down to eruption, and each patch is active
                // for one tick.
                threat(result, this, p.row, caster, "frost_stomp", at.add(0, .5, 0), p.radius, p.born - tick, 1, false, area);
            }
        }

        @Override public boolean tick() {
            if (!caster.isAlive() || caster.level() != level) return true;
            // Incremented before matching, so the first tick is 1 and every born tick from 2 on is
            // reached.
            tick++;
            // Several lanes share a born tick, so they erupt on the same tick.
            for (Patch p : patches) if (p.born == tick) {
                Vec3 at = ground(p); if (Math.abs(at.y - origin.y) > 2.5) continue;
                if (!sounded) { ReviewedIgnitionSounds.play(level, at, visual.school(), "impact"); sounded = true; }
                if (visual.school() == School.FROST) {
                    FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual,
                        at, forward, 0, 1f, (float) p.radius));
                    // Seeded per patch so the spike layout is stable for a given row and lane.
                    Random random = new Random(p.row * 47L + p.lane * 193L);
                    for (int i = 0; i < 5; i++) {
                        double a = random.nextDouble() * Math.PI * 2;
                        // The square root spreads spikes evenly by area within 72% of the patch
                        // radius.
                        double d = Math.sqrt(random.nextDouble()) * p.radius * .72;
                        SpikeEntity spike = new SpikeEntity(level, at.x + Math.cos(a) * d, at.y, at.z + Math.sin(a) * d,
                            (float) ((charged ? 2.25 : 1.8) * (.65 + .5 * random.nextDouble())),
                            0, (float) Math.toDegrees(Math.atan2(-forward.x, forward.z)), (float) ((random.nextDouble() - .5) * 34),
                            (float) ((random.nextDouble() - .5) * 20), 3, 14, 4);
                        spike.setBlockId("minecraft:packed_ice"); spike.setCapBlock("minecraft:snow_block");
                        level.addFreshEntity(spike);
                    }
                } else FlightPacket.surge(level, visual, at, forward, 2, 14, 4, 1f, false);
                // The set is per row and shared across lanes, so a target is hit at most once per
                // row.
                hit(level, caster, at.add(0, .5, 0), p.radius, damage, profile,
                    rankHits.computeIfAbsent(p.row, k -> new HashSet<>()), false);
            }
            // The last row erupts at tick 19. The wave unregisters once tick passes 30.
            return tick > 30;
        }
        final Map<Integer, Set<UUID>> rankHits = new HashMap<>();
    }

    /** Gold wave: three lanes advancing one rank every four ticks, nine ranks in total. */
    private static class GoldWave implements ThreatSource {
        final ServerLevel level; final LivingEntity caster; final Vec3 origin, forward; final FlightSpec visual;
        final float damage; final EffectCombatProfile profile;
        /**
         * One hit set covers every rank and lane, so a target is hit at most once per wave.
         */
        final Set<UUID> hit = new HashSet<>(); final boolean[] stopped = new boolean[17]; int tick;
        GoldWave(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 forward, FlightSpec visual, float damage, EffectCombatProfile profile) {
            this.level = level; this.caster = caster; this.origin = origin; this.forward = forward; this.visual = visual; this.damage = damage; this.profile = profile;
        }
        void start() { ReviewedIgnitionSounds.play(level, origin, visual.school(), "launch"); EffectTicker.add(this); }
        /**
         * Lanes fan out at -12, 0 and 12 degrees.
         */
        private Vec3 direction(int lane) { return forward.yRot((float) Math.toRadians(-12 + 12 * lane)); }
        /**
         * Rank r sits 1 + 3.5r blocks out, so rank 8 is 29 blocks away.
         */
        private Vec3 position(int rank, int lane) { return origin.add(direction(lane).scale(1.0 + rank * 3.5)); }
        /**
         * Returns null when the ground is more than 2 blocks from the origin's height. It lifts
         * the result slightly above the ground.
         */
        private Vec3 ground(Vec3 p) { double y = Bursts.groundNear(level, p.add(0, 1, 0)); return Math.abs(y - origin.y) > 2 ? null : new Vec3(p.x, y + .02, p.z); }
        @Override public void threats(List<Threat> result, ServerLevel world, AABB area, UUID victim) {
            if (world != level || damage <= 0 || profile == null || !caster.isAlive() || caster.level() != level
                || hit.contains(victim)) return;
            for (int rank = 0; rank < 9; rank++) {
                // Rank r fires on tick 1 + 4r. Ranks whose tick has passed are skipped.
                if (1 + rank * 4 <= tick) continue;
                for (int lane = 0; lane < 3; lane++) {
                    Vec3 p = position(rank, lane); if (!inspectGround(level, p, 1.4, area)) continue;
                    Vec3 at = ground(p); if (at == null) continue;
                    threat(result, this, 0, caster, "gold_wave", at.add(0, 1, 0), 1.4, 1 + rank * 4 - tick,
                        1, false, area);
                }
            }
        }
        @Override public boolean tick() {
            // The post-increment allows at most 40 working ticks before unregistering.
            if (!caster.isAlive() || caster.level() != level || tick++ >= 40) return true;
            // Ranks fire on ticks 1, 5, …, 33. For example, tick 9 gives rank (9 - 1) / 4 = 2.
            // After tick 33 the wave idles until it expires.
            if (tick % 4 != 1) return false; int rank = (tick - 1) / 4; if (rank >= 9) return false;
            for (int lane = 0; lane < 3; lane++) {
                Vec3 d = direction(lane), at = ground(position(rank, lane)); if (at == null) continue;
                FlightPacket.surge(level, visual, at, d, 2, 94, 4, 1f, visual.school() == School.FROST);
                hit(level, caster, at.add(0, 1, 0), 1.4, damage, profile, hit, false);
            }
            return false;
        }
    }
}
