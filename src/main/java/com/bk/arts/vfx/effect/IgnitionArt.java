/*
 * Runs a three-stage ignition weapon art on the server: the attack1 clip plants a seed, and a
 * later clip of the same skill either sends a carrier that raises pillars where it lands (attack2)
 * or blows the seed up at ground level (any other clip). Seeds live in the shared SEEDS map under
 * one key per level, caster and preview flag, and cast and the ticking effects both check that map
 * to decide whether a seed is still current. Seed and Path are handed to EffectTicker and run
 * until tick returns true. All of their damage goes through hit, which filters targets, checks for
 * walls and records who was struck.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.ExplosionFx;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class IgnitionArt {
    /**
     * At most one live seed per key; putting a new seed replaces the old one, which then ends
     * quietly on its next tick because it no longer matches the map.
     */
    private static final Map<Key, Seed> SEEDS = new HashMap<>();

    private IgnitionArt() {
    }

    public static void clear() {
        SEEDS.clear();
    }

    /**
     * A school name stored in the caster's persistent data wins if it names a SchoolChoice
     * constant; a blank or unknown name falls through. Two specific main-hand items always give
     * DEATH. Otherwise the caster's element decides, except that NONE, FRENZY and VELVET fall back
     * to the stage config's choice.
     */
    public static School school(LivingEntity caster, EffectStageConfig.SchoolChoice fallback) {
        String override = caster.getPersistentData().getString("bk_ignition_school");
        if (!override.isBlank()) {
            try {
                return school(EffectStageConfig.SchoolChoice.valueOf(override));
            } catch (IllegalArgumentException ignored) {
            }
        }
        String id = BuiltInRegistries.ITEM.getKey(caster.getMainHandItem().getItem()).toString();
        if (id.equals("er_animations:malikeths_black_blade") || id.equals("er_animations:black_knife")) return School.DEATH;
        Element element = Element.of(caster);
        return element == Element.NONE || element == Element.FRENZY || element == Element.VELVET
                ? school(fallback) : element.school();
    }

    private static School school(EffectStageConfig.SchoolChoice choice) {
        return switch (choice) {
            case FIRE -> School.FIRE;
            // A NONE choice is drawn as frost, so the fallback always yields a real school.
            case FROST, NONE -> School.FROST;
            case LIGHTNING -> School.LIGHTNING;
            case HOLY -> School.HOLY;
            case GLINTSTONE -> School.GLINT;
            case GRAVITY -> School.GRAVITY;
            case DARK -> School.DARK;
            case BLOOD -> School.BLOOD;
            case POISON -> School.POISON;
            case WIND -> School.WIND;
            case DEATH -> School.DEATH;
        };
    }

    public static boolean cast(ServerLevel level, LivingEntity caster, String clip, int event,
                               EffectStageConfig.Choice choice, float damage, boolean preview) {
        // Returns false for clips outside this skill and for dead casters, so callers can tell
        // whether the event was handled.
        if (!clip.startsWith("biped_weapon_skill_ghostflame_ignition_") || !caster.isAlive()) return false;
        // Preview casts get their own key, so a preview never consumes or replaces a real seed.
        Key key = new Key(level, caster.getUUID(), preview);
        if (clip.endsWith("attack1")) {
            Seed previous = SEEDS.get(key);
            long generation = AnimationRelease.generation(caster);
            // A seed already planted during the same AnimationRelease generation blocks a second
            // attack1 event in that play of the animation.
            if (previous != null && previous.generation == generation) return false;
            Vec3 from = ElementalArts.origin(caster);
            if (!preview) {
                // Real casts start at the weapon tip, sampled at the start time of the effect
                // bound to this event; orElseThrow throws if the clip has no effect with that
                // event.
                RosterTimeline.Effect e = RosterAnimations.timeline().clip(clip).effects().stream()
                        .filter(v -> v.sourceEvent() == event).findFirst().orElseThrow();
                from = WeaponPathSample.sample(caster, RosterAnimations.byName(clip).get(),
                        (float) e.start()).tip();
            }
            from = ForwardArcAim.frontOrigin(caster, from);
            // never place the seed on the far side of a wall
            Vec3 eye = caster.getEyePosition();
            BlockHitResult wall = level.clip(new ClipContext(eye, from, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster));
            if (wall.getType() != HitResult.Type.MISS)
                from = wall.getLocation().add(eye.subtract(from).normalize().scale(0.1));
            Seed seed = new Seed(key, caster, from, school(caster, choice.school()), damage, generation);
            SEEDS.put(key, seed);
            EffectTicker.add(seed);
            ReviewedIgnitionSounds.play(level, from, seed.school, "launch");
            if (!preview) WeaponArtCoatings.apply(caster, seed.school.name());
            return true;
        }
        Seed seed = SEEDS.get(key);
        // The follow-up only works with the same owner entity still holding the item that planted
        // the seed; otherwise the seed keeps ticking on its own.
        if (seed == null || seed.weapon != caster.getMainHandItem().getItem()
                || seed.owner != caster) return false;
        if (!preview) WeaponArtCoatings.apply(caster, seed.school.name());
        // Detaching the seed from the map before spawning the follow-up makes the seed's next tick
        // end it without its own detonation.
        SEEDS.remove(key, seed);
        Vec3 forward = WeaponDirection.planar(caster, ForwardArcAim.direction(caster, false));
        if (clip.endsWith("attack2")) {
            EffectTicker.add(new Path(seed, forward, damage));
            ReviewedIgnitionSounds.play(level, seed.at, seed.school, "launch");
        } else {
            EffectCombatProfile profile = EffectCombatProfile.named("ignition_explosion");
            // The explosion is placed at the ground height found near the seed, keeping the seed's
            // x and z.
            Vec3 ground = new Vec3(seed.at.x, Bursts.groundNear(level, seed.at), seed.at.z);
            profile.run(() -> ExplosionFx.burst(level, caster, seed.visual, ground, new Vec3(0, 1, 0),
                    ExplosionSize.fromLevel(choice.explosionLevel()), damage,
                    t -> profile.hit(t, caster, ground)));
            ReviewedIgnitionSounds.play(level, ground, seed.school, "explosion");
        }
        return true;
    }

    /**
     * True while the caster's Epic Fight animator is playing attack2 or attack3; the seed uses
     * this to linger while a follow-up is still coming.
     */
    private static boolean followup(LivingEntity caster) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (patch == null) return false;
        AssetAccessor<? extends StaticAnimation> current = patch.getAnimator().getPlayerFor(null).getRealAnimation();
        return current == RosterAnimations.byName("biped_weapon_skill_ghostflame_ignition_attack2")
                || current == RosterAnimations.byName("biped_weapon_skill_ghostflame_ignition_attack3");
    }

    /**
     * Records compare by field, so a key rebuilt from the same level, UUID and flag finds the
     * stored seed.
     */
    private record Key(ServerLevel level, UUID owner, boolean preview) {
    }

    private static final class Seed implements TickingEffect {
        final Key key;
        final LivingEntity owner;
        final Vec3 at;
        final School school;
        final FlightSpec visual;
        /**
         * Captured when the seed is made; any later change of main-hand item ends the seed and
         * blocks follow-ups.
         */
        final Item weapon;
        final float damage;
        final long generation;
        int age;

        Seed(Key key, LivingEntity caster, Vec3 at, School school, float damage, long generation) {
            this.key = key;
            this.owner = caster;
            this.at = at;
            this.school = school;
            this.damage = damage;
            this.generation = generation;
            this.weapon = caster.getMainHandItem().getItem();
            this.visual = SkillFx.spec(school, FlightSpec.Tier.MID, 1.0f, 12, 6);
        }

        @Override
        public boolean tick() {
            // A seed that was replaced or taken by a follow-up ends without detonating.
            if (SEEDS.get(key) != this) return true;
            if (!owner.isAlive() || owner.isRemoved() || owner.level() != key.level
                    || owner.getMainHandItem().getItem() != weapon) {
                SEEDS.remove(key, this);
                return true;
            }
            // Detonation comes at tick 30 unless a follow-up animation is playing, and never later
            // than tick 120.
            if (age >= 30 && (!followup(owner) || age >= 120)) {
                SEEDS.remove(key, this);
                FlightPacket.landing(key.level, visual, at, new Vec3(0, 1, 0), true);
                // the seed detonates in place for far more than the attack1 hit
                IgnitionArt.hit(key.level, owner, at, at, 1.1, damage * 140.0f / 55.0f,
                        EffectCombatProfile.named("ignition_seed_end"), new HashSet<>());
                ReviewedIgnitionSounds.play(key.level, at, school, "impact");
                return true;
            }
            // The visual packet goes out on even ticks only, halving its rate.
            if (age % 2 == 0) FlightPacket.send(key.level,
                    new FlightPacket(FlightPacket.Kind.IGNITION_SEED, visual, at, Vec3.ZERO, 0));
            // the seed pulses damage every 8 ticks while it lives
            if (age % 8 == 0) IgnitionArt.hit(key.level, owner, at, at, 0.9, damage,
                    EffectCombatProfile.named("ignition_seed"), new HashSet<>());
            age++;
            return false;
        }
    }

    /**
     * born is the Path age when the pillar was raised; pillars strike for 100 ticks after that.
     */
    private record Pillar(Vec3 at, int born) {
    }

    private static final class Path implements TickingEffect {
        final Seed seed;
        final Vec3 forward;
        final float damage;
        final List<Pillar> pillars = new ArrayList<>();
        final Set<UUID> carrierHits = new HashSet<>();
        Vec3 at;
        double vy;
        int age;
        int legAge;
        /**
         * Ticks to wait after a landing before the carrier moves again; it is decremented on every
         * travelling tick and can go below zero.
         */
        int pause;
        int count;
        boolean traveling = true;

        Path(Seed seed, Vec3 forward, float damage) {
            this.seed = seed;
            this.forward = forward;
            this.damage = damage;
            this.at = seed.at;
        }

        @Override
        public boolean tick() {
            ServerLevel level = seed.key.level;
            LivingEntity caster = seed.owner;
            if (caster.level() != level || caster.isRemoved()) return true;
            if (traveling && pause-- <= 0) {
                // The first leg is slower (0.85 per tick) than every later leg (1.5).
                double speed = count == 0 ? 0.85 : 1.5;
                // Each step drops by vy × 0.05 − 0.4375, and vy falls by 17.5 per step: the first
                // step of a leg drops 0.4375, the second 1.3125, the third 2.1875.
                Vec3 to = at.add(forward.scale(speed)).add(0, vy * 0.05 - 0.0175 * 25, 0);
                vy -= 0.0175 * 1000;
                BlockHitResult block = level.clip(new ClipContext(at, to,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                Vec3 end = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
                // the carrier may hit the same target again every 10 ticks; pillars share one set per pulse
                if (age % 10 == 0) carrierHits.clear();
                IgnitionArt.hit(level, caster, at, end, count == 0 ? 0.7 : 0.5, damage,
                        EffectCombatProfile.named("ignition_carrier"), carrierHits);
                at = end;
                // A leg ends after 10 steps or on any block hit; only a hit on a floor or ceiling
                // face raises a pillar and starts a new leg, while a wall hit or a leg with no hit
                // stops travel.
                if (++legAge >= 10 || block.getType() != HitResult.Type.MISS) {
                    if (block.getType() != HitResult.Type.MISS
                            && !block.getDirection().getAxis().isHorizontal()) {
                        Vec3 floor = at.add(0, 0.02, 0);
                        pillars.add(new Pillar(floor, age));
                        FlightPacket.surge(level, seed.visual, floor, forward, 2, 94, 4, 1.0f, seed.school == School.FROST);
                        // Travel stops for good once the ninth pillar has been raised.
                        if (++count >= 9) traveling = false;
                        // The next leg starts 0.75 above the pillar with vy reset; pause 2 makes
                        // the next two ticks skip movement.
                        at = floor.add(0, 0.75, 0);
                        vy = 0;
                        legAge = 0;
                        pause = 2;
                    } else traveling = false;
                }
            }
            // Every 10 ticks each pillar younger than 100 ticks strikes a column 2.5 tall and
            // radius 1.0 for 40% of the damage.
            if (age % 10 == 0) {
                Set<UUID> shared = new HashSet<>();
                for (Pillar pillar : pillars)
                    if (age - pillar.born < 100)
                        IgnitionArt.hit(level, caster, pillar.at, pillar.at.add(0, 2.5, 0), 1.0,
                                damage * 0.4f, EffectCombatProfile.named("ignition_pillar"), shared);
            }
            pillars.removeIf(pillar -> age - pillar.born >= 100);
            age++;
            // The path ends once travel has stopped and all pillars have expired, or after 500
            // ticks in any case.
            return !traveling && pillars.isEmpty() || age > 500;
        }
    }

    /**
     * Damages living entities near the segment from-to within radius, skipping any UUID already in
     * hits, and adds each entity it actually hurts to hits so the caller controls repeats.
     */
    private static void hit(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 to,
                            double radius, float damage, EffectCombatProfile profile, Set<UUID> hits) {
        // Zero or negative damage does nothing.
        if (damage <= 0.0f) return;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(from, to).inflate(radius),
                t -> t != caster && t.isAlive() && !t.isSpectator()
                        && !t.isAlliedTo(caster) && !caster.isAlliedTo(t)
                        && (!(caster instanceof Player attackerPlayer)
                        || !(t instanceof Player targetPlayer)
                        || attackerPlayer.canHarmPlayer(targetPlayer)))) {
            if (hits.contains(target.getUUID()) || !FlamingStrikeFire.intersects(from,
                    to, target.getBoundingBox(), radius)) continue;
            Vec3 center = target.getBoundingBox().getCenter();
            // A target whose centre is hidden from the segment start by a block is not struck.
            if (level.clip(new ClipContext(from, center, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;
            profile.run(() -> {
                // Clearing the hurt cooldown lets pulses a few ticks apart, or from different
                // effects, each land.
                target.invulnerableTime = 0;
                // The entity is recorded only when hurt accepts the damage, so a blocked hit can
                // land on a later pulse that shares the set.
                if (target.hurt(Bursts.damage(caster), damage)) {
                    hits.add(target.getUUID());
                    profile.hit(target, caster, from);
                }
            });
        }
    }
}
