/*
 * Turns the destined-death attack clip into a short-lived damaging sweep of the weapon blade.
 * attach schedules server-side events across each timeline phase; each event samples the weapon
 * path at two times and adds a quad (a Strip) to the Stroke for that caster, release generation
 * and phase. A Stroke registers itself with EffectTicker on creation, and each tick damages
 * targets under its strips until they age out. STROKES is shared static state read by the
 * pendingThreats queries, so anything predicting the sweep sees the same strips the ticker will
 * apply.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.DeathBuildupLink;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedDeathSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

/** Four-tick finite blade lattice. */
public final class DestinedDeathTrail {
    public static final int ACTIVE_TICKS = 4, VISUAL_TICKS = 5;
    public static final double[][] VISUAL_WINDOWS = { { 0.0, 1.25 }, { 1.5, 2.2 } };
    /**
     * Padding in blocks added around each quad, both for the coarse bounding-box searches and for
     * the exact intersection test.
     */
    public static final double RADIUS = 0.12;
    private static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "destined_death"));
    private DestinedDeathTrail() {}

    /**
     * Generation separates strokes from different releases of the same animation, and phase
     * separates the phases within one cast.
     */
    private record Key(ServerLevel level, UUID caster, long generation, int phase) {}
    /**
     * Live strokes by key. A Stroke that finds itself no longer mapped here stops on its next
     * tick.
     */
    private static final Map<Key, Stroke> STROKES = new HashMap<>();
    public static void clear() { STROKES.clear(); }

    public static void attach(ActionAnimation animation, String clipId) {
        if (!"biped_weapon_skill_destined_death_attack1".equals(clipId)) return;
        for (RosterTimeline.Phase phase : RosterAnimations.timeline().clip(clipId).phases()) {
            double start = phase.preDelay(), end = phase.contact();
            // Samples at 60 per timeline unit, at least one. Example: a phase from 0.10 to 0.25
            // gives ceil(9.0) = 9 intervals and 10 events.
            int samples = Math.max(1, (int) Math.ceil((end - start) * 60.0));
            for (int n = 0; n <= samples; n++) {
                float t = (float) (start + (end - start) * n / samples);
                // For n = 0 this equals t, so the first sample of a phase yields a zero-width
                // quad.
                float previous = (float) (start + (end - start) * Math.max(0, n - 1) / samples);
                animation.addEvents(AnimationEvent.InTimeEvent.create(t, (patch, playing, args) -> {
                    LivingEntity caster = (LivingEntity) patch.getOriginal();
                    // The damage work runs only where the caster's level is a ServerLevel.
                    if (caster.level() instanceof ServerLevel level) emit(level, caster, phase.sourceEvent(), previous, t);
                }, AnimationEvent.Side.SERVER));
            }
        }
    }

    /**
     * Appends one swept strip from the blade position at previous to the one at time, creating and
     * registering the phase's Stroke on first use.
     */
    private static void emit(ServerLevel level, LivingEntity caster, int phase, float previous, float time) {
        float damage = RosterEffectBindings.destinedDeathDamage(caster);
        // A negative damage value or a dead caster drops the sample entirely, including the
        // coating and sound.
        if (damage < 0 || !caster.isAlive()) return;
        WeaponArtCoatings.apply(caster, "death");
        StaticAnimation source = RosterAnimations.byName("biped_weapon_skill_destined_death_attack1").get();
        WeaponPathSample.Segment old = WeaponPathSample.sample(caster, source, previous);
        WeaponPathSample.Segment now = WeaponPathSample.sample(caster, source, time);
        Key key = new Key(level, caster.getUUID(), AnimationRelease.generation(caster), phase);
        Stroke stroke = STROKES.get(key);
        if (stroke == null) {
            stroke = new Stroke(key, caster); STROKES.put(key, stroke); EffectTicker.add(stroke);
            // One swing sound per stroke, played on its first sample.
            ReviewedDeathSounds.swing(level, now.grip().lerp(now.tip(), 0.6));
        }
        // lastTime starts at -1, so the first sample always passes. A repeated or earlier sample
        // time adds no strip.
        if (time <= stroke.lastTime) return;
        stroke.lastTime = time;
        // Each edge runs from 18% of the way along grip-to-tip out to the tip, so the part of the
        // blade nearest the grip never forms a hit area.
        CursedBloodSlice.Quad quad = new CursedBloodSlice.Quad(old.grip().lerp(old.tip(), .18), old.tip(), now.grip().lerp(now.tip(), .18), now.tip());
        stroke.strips.add(new Strip(quad, damage));
    }

    public record Threat(UUID caster, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int activeTicks, double radius) {}

    /**
     * Lists every positive-damage strip in the level, with its remaining active ticks (4 minus
     * age). A null area disables the spatial filter.
     */
    public static List<Threat> pendingThreats(ServerLevel level, AABB area) {
        List<Threat> result = new ArrayList<>();
        for (Stroke stroke : STROKES.values()) if (stroke.key.level == level) for (Strip strip : stroke.strips) if (strip.damage > 0 && (area == null || strip.quad.bounds(RADIUS).intersects(area)))
            result.add(new Threat(stroke.key.caster, strip.quad.a(), strip.quad.b(), strip.quad.c(), strip.quad.d(), ACTIVE_TICKS - strip.age, RADIUS));
        return List.copyOf(result);
    }

    /** One hit field per strip and remaining tick; its identity is the owning Stroke. */
    public record ExactThreat(Object identity, UUID caster, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ticksUntilHit, double radius) {
        public int activeTicksRemaining() { return 1; }
        public boolean intersects(AABB body) { return new CursedBloodSlice.Quad(a, b, c, d).intersects(body, radius); }
        public Vec3 closest(Vec3 point) { return new CursedBloodSlice.Quad(a, b, c, d).closest(point); }
        public Vec3 obstructionEnd(AABB body) { return body.getCenter(); }
    }

    /**
     * Like the level-wide query but filtered to one living victim, including only strokes whose
     * caster is still in the level and that could still hit it. An unknown or non-living victim
     * gives an empty list.
     */
    public static List<ExactThreat> pendingThreats(ServerLevel level, AABB area, UUID victim) {
        if (!(level.getEntity(victim) instanceof LivingEntity target)) return List.of();
        List<ExactThreat> result = new ArrayList<>();
        for (Stroke stroke : STROKES.values()) if (stroke.key.level == level && stroke.caster.level() == level && stroke.canHit(target))
            for (Strip strip : stroke.strips) if (!(strip.damage <= 0) && (area == null || strip.quad.bounds(RADIUS).intersects(area)))
                for (int before = strip.age; before < ACTIVE_TICKS; before++) { var q = strip.quad;
                    result.add(new ExactThreat(stroke, stroke.key.caster, q.a(), q.b(), q.c(), q.d(), before - strip.age + 1, RADIUS)); }
        return List.copyOf(result);
    }

    /**
     * age counts the ticks the strip has already been processed. It is mutated only by
     * Stroke.tick.
     */
    private static final class Strip { final CursedBloodSlice.Quad quad; final float damage; int age; Strip(CursedBloodSlice.Quad q, float d) { quad = q; damage = d; } }

    /**
     * Holds every strip of one phase and the set of targets already damaged, so a target is hurt
     * at most once per stroke across all its strips.
     */
    private static final class Stroke implements TickingEffect {
        final Key key; final LivingEntity caster; final AnimationRelease.Token release;
        final List<Strip> strips = new ArrayList<>(); final Set<UUID> hit = new HashSet<>();
        final EffectCombatProfile profile = EffectCombatProfile.named("destined_death_initial");
        float lastTime = -1;
        Stroke(Key key, LivingEntity caster) { this.key = key; this.caster = caster; release = AnimationRelease.capture(caster); }

        @Override
        public boolean tick() {
            // Ends the stroke if the caster changed level or the map entry was cleared or
            // replaced. The two-argument remove leaves a replacement stroke in place.
            if (caster.level() != key.level || STROKES.get(key) != this) { STROKES.remove(key, this); return true; }
            // Each strip tries to hit before aging, so it attempts hits on exactly ACTIVE_TICKS
            // (4) ticks, then is dropped.
            strips.removeIf(s -> { if (s.damage > 0) hit(s); return ++s.age >= ACTIVE_TICKS; });
            // An empty stroke stays registered until its release is cancelled, because later
            // samples of the same phase may still add strips.
            if (strips.isEmpty() && release.cancelled()) { STROKES.remove(key, this); return true; }
            return false;
        }

        void hit(Strip strip) {
            // The coarse entity query uses the padded bounds, then the exact quad test below
            // rejects boxes outside the padded quad.
            for (LivingEntity target : key.level.getEntitiesOfClass(LivingEntity.class, strip.quad.bounds(RADIUS), this::canHit)) {
                if (!strip.quad.intersects(target.getBoundingBox(), RADIUS)) continue;
                Vec3 from = strip.quad.closest(target.getBoundingBox().getCenter());
                // Any block collider between the nearest blade point and the target's centre
                // blocks the hit.
                if (key.level.clip(new ClipContext(from, target.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;
                DamageSource source = new DamageSource(key.level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DAMAGE), null, caster);
                // The target is marked hit, staggered and given death buildup only when hurt
                // reports that damage was applied.
                profile.run(() -> { if (target.hurt(source, strip.damage)) { hit.add(target.getUUID()); profile.hit(target, caster, from); DeathBuildupLink.add(target, caster, 6); } });
            }
        }

        /**
         * Excludes the caster, dead entities, spectators, already-hit targets, allies in either
         * direction, and players this caster player may not harm.
         */
        boolean canHit(LivingEntity t) { return t != caster && t.isAlive() && !t.isSpectator() && !hit.contains(t.getUUID()) && !t.isAlliedTo(caster) && !caster.isAlliedTo(t) && (!(caster instanceof Player p) || !(t instanceof Player v) || p.canHarmPlayer(v)); }
    }
}
