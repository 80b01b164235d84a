/*
 * Drives a ground wave forward row by row, one call to tick per game tick, until every row has
 * been emitted and all of its delayed work has finished. Each new row is snapped to the ground,
 * opens a smoke vent, queues a spike eruption that waits out the variant's delay, and damages
 * living targets in its span. The vents, the pending eruptions and the set of entities already hit
 * are shared across ticks. That set keeps each target from being damaged more than once over the
 * whole wave.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxDensity;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A ground wave that advances in rows along the cast direction.
 *
 * <p>Each row opens a particle vent, damages every entity in its span once, and after the
 * variant's delay raises spikes on both sides of the centre line.
 */
public class TravellingWave implements TickingEffect {

    /**
     * Base spacing between rows, multiplied by the variant's rowStep.
     */
    private static final double STEP = 1.0;

    private final ServerLevel level;
    private final LivingEntity caster;
    private final DamageSource damageSource;
    private final float damage;
    /**
     * Used as given, never normalised, so its length also scales row spacing and chip kicks.
     */
    private final Vec3 forward;
    /**
     * Horizontal perpendicular to forward, with the same length, turned a quarter turn in the XZ
     * plane; spikes sit along it on both sides.
     */
    private final Vec3 side;
    private final Vec3 origin;
    private final int length;
    private final double halfWidth;
    private final BlockState spikeBlock;
    private final String spikeBlockId;
    private final WaveVariant variant;

    private final Set<LivingEntity> alreadyHit = new HashSet<>();
    private final List<Vent> vents = new ArrayList<>();
    private final List<PendingSpikes> pending = new ArrayList<>();

    private int step;
    /**
     * Fractional row credit carried between ticks, so rates below or above one row per tick still
     * come out evenly.
     */
    private double rowBudget;
    private final String reaction;

    public TravellingWave(ServerLevel level, LivingEntity caster, DamageSource damageSource,
                          float damage, Vec3 origin, Vec3 forward, BlockState spikeBlock,
                          WaveVariant variant) {
        this.level = level;
        this.caster = caster;
        this.reaction = StaggerContext.capture(caster);
        this.damageSource = damageSource;
        this.damage = damage;
        this.forward = forward;
        // The wave starts standoff units ahead of the given origin, so nothing spawns at the
        // caster's feet.
        this.side = new Vec3(-forward.z, 0, forward.x);
        this.variant = variant;
        this.origin = origin.add(forward.scale(variant.standoff()));
        this.length = variant.length();
        this.halfWidth = variant.width() / 2.0;
        this.spikeBlock = spikeBlock;
        this.spikeBlockId = variant.trail().spikeId();
    }

    @Override
    public boolean tick() {
        // With rowsPerTick 0.5 a row appears every second tick; with 2.5 the ticks alternate
        // between two and three rows.
        rowBudget += variant.rowsPerTick();
        while (rowBudget >= 1.0 && step < length) {
            rowBudget -= 1.0;
            // The step is incremented before the distance is taken, so the first row lies one
            // rowStep ahead of the origin; for example rowStep 1.5 puts row 3 at 4.5.
            step++;
            double distance = step * STEP * variant.rowStep();
            Vec3 centre = origin.add(forward.scale(distance));

            double y = groundLevelNear(centre);
            Vec3 at = new Vec3(centre.x, y, centre.z);
            openVents(at);
            // The row's spikes erupt after the variant's spike delay.
            pending.add(new PendingSpikes(at, step, (float) step / length, variant.spikeDelay()));
            hit(at);
        }

        releasePending();

        smoke();
        // Ending is gated on the queues as well as on length, so the last rows still smoke and
        // erupt after the wave stops advancing.
        return step >= length && vents.isEmpty() && pending.isEmpty();
    }

    private void releasePending() {
        var pending = this.pending.iterator();
        while (pending.hasNext()) {
            PendingSpikes row = pending.next();
            // The count is decremented before the test, so delays of 0 and 1 both erupt on the
            // tick the row was created; a delay of 3 erupts on the third tick.
            if (--row.ticksLeft <= 0) {
                spikes(row.at, row.progress);
                WaveSounds.travel(level, row.at, variant.soundStyle(), row.row, variant.travelEvery());
                // Removal goes through the iterator, so the list can be changed safely during the
                // loop.
                pending.remove();
            }
        }
    }

    private static final class PendingSpikes {
        final Vec3 at;
        final int row;
        final float progress;
        int ticksLeft;

        PendingSpikes(Vec3 at, int row, float progress, int delay) {
            this.at = at; this.row = row; this.progress = progress; this.ticksLeft = delay;
        }
    }

    /** A row of ground that has been disturbed and is still releasing trail material. */
    private void openVents(Vec3 at) {
        // Only vents with a positive duration are ever added, so each one stays open for exactly
        // smokeTicks ticks.
        if (variant.smokeTicks() <= 0) return;
        vents.add(new Vent(at, variant.smokeTicks()));
    }

    /** Puffs trail particles from every open vent, more on a vent's first tick. */
    private void smoke() {
        for (Vent vent : vents) {
            // A vent still holding its full count is on its first tick, so it gets the larger
            // opening burst.
            int puffs = vent.ticksLeft == variant.smokeTicks() ? variant.openingPuffs() : variant.puffsPerTick();
            for (int i = 0; i < puffs; i++) {
                double dx = (level.random.nextDouble() - 0.5) * 0.35;
                double dz = (level.random.nextDouble() - 0.5) * 0.35;
                VfxDensity.send(level, variant.trail().particle(),
                        vent.pos.x + dx, vent.pos.y + variant.spawnHeight(), vent.pos.z + dz,
                        0, dx * 0.3, variant.riseSpeed(), dz * 0.3, 1.0);
            }
            variant.trail().dress(level, vent.pos.add(0, variant.spawnHeight(), 0));
            vent.ticksLeft--;
        }
        // Removal runs after the loop, so the list is not changed while it is being iterated.
        vents.removeIf(v -> v.ticksLeft <= 0);
    }

    private static final class Vent {
        final Vec3 pos;
        int ticksLeft;
        Vent(Vec3 pos, int ticks) { this.pos = pos; this.ticksLeft = ticks; }
    }

    private double groundLevelNear(Vec3 centre) { return Bursts.groundNear(level, centre); }

    /** Size scale per rank for surging variants. */
    private static final float[] RANK_SCALE = {1.0f, 0.857f, 0.714f};

    /**
     * Counts eruptions in the order they are released, separately from row numbers; it drives the
     * surge, gap and chip patterns.
     */
    private int chippedRow;

    /**
     * The eruption at one row: spikes at each rank offset on both sides of the centre line, with
     * random size, tilt and skew, plus block debris.
     */
    private void spikes(Vec3 at, float progress) {
        int chipRow = chippedRow++;
        // Surging variants add a surge column on every fourth row.
        if (variant.surges() && chipRow % 4 == 1) {
            // With this test, surges land on eruptions 1, 5, 9 and so on.
            surges(at, progress, chipRow);
        }
        // Rise time is interpolated by how far along the wave the row is: with nearRise 4 and
        // farRise 10, a row at progress 0.5 gets 7.
        int rise = Math.round(variant.nearRise() + progress * (variant.farRise() - variant.nearRise()));
        int hold = variant.spikeHold() + 2;
        int sink = variant.spikeSink();
        BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, spikeBlock);
        // This recovers the yaw from forward, so the spike pillars face the way the wave travels.
        float pillarYaw = (float) Math.toDegrees(Math.atan2(-forward.x, forward.z));
        double[] ranks = variant.rankOffsets();
        float[] ahead = variant.rankLeans();
        // The sign runs -1 then +1, one pass for each side of the centre line.
        for (int sign = -1; sign <= 1; sign += 2) {
            for (int rank = 0; rank < ranks.length; rank++) {
                // Surging variants leave one rank per row empty, cycling with the row.
                if (variant.surges() && rank == chipRow % ranks.length) continue;
                // Rank offsets are fractions of the half width; with a half width of 2, an offset
                // of 0.5 places the spike 1 block out.
                Vec3 spot = at.add(side.scale(sign * ranks[rank] * halfWidth));
                float lean = sign * ahead[rank];
                float pillarHeight = (variant.sizeBase() + level.random.nextFloat() * variant.sizeSpread())
                        * (variant.surges() ? RANK_SCALE[Math.min(rank, RANK_SCALE.length - 1)] : 1.0f);
                // Surging needles stay untilted; other spikes get a random tilt.
                float initialTilt = variant.surges() ? 0f : level.random.nextFloat() * 360f;
                // Random skew within the variant's range.
                float skew = (level.random.nextFloat() - 0.5f) * 2f * variant.skewRange();
                SpikeEntity spike = new SpikeEntity(level, spot.x, spot.y, spot.z,
                        pillarHeight, initialTilt, pillarYaw, lean, skew,
                        rise, hold, sink);
                spike.setBlockId(spikeBlockId);
                if (variant.surges()) {
                    spike.setNeedle(true);
                    spike.setBuried(0.5f);
                }
                level.addFreshEntity(spike);

                // Stone chips fly outward on every other row.
                int chips = (chipRow & 1) == 0 ? variant.stoneChips() : 0;
                for (int i = 0; i < chips; i++) {
                    double outward = sign * (0.08 + level.random.nextDouble() * 0.16);
                    Vec3 kick = side.scale(outward)
                            .add(forward.scale((level.random.nextDouble() - 0.5) * 0.16));
                    VfxDensity.send(level, dust, spot.x, spot.y + 0.15 + level.random.nextDouble() * 0.5, spot.z,
                            0, kick.x, 0.16 + level.random.nextDouble() * 0.16, kick.z, 1.0);
                }

                VfxDensity.send(level, dust, spot.x, spot.y + 0.1, spot.z,
                        variant.surges() ? 1 : 2, 0.25, 0.05, 0.25, 0.02);
            }
        }
    }

    /** A surge column centred on this row. */
    private void surges(Vec3 at, float progress, int row) {
        surgeAt(at, progress);
    }

    /** Sends a surge column on the ground at the row, tinted by the variant's trail school. */
    private void surgeAt(Vec3 at, float progress) {
        int rise = Math.round(variant.nearRise() + progress * (variant.farRise() - variant.nearRise()));
        FlightSpec spec = switch (variant.trail()) {
            case FROST -> FlightSpec.of(School.FROST, FlightSpec.Tier.MID, 1.35f, 0.20f, 0, 0f, 0, 0);
            case ENDER -> FlightSpec.of(School.GRAVITY, FlightSpec.Tier.MID, 1.35f, 0.20f, 0, 0f, 0, 0);
            case WIND -> FlightSpec.of(School.WIND, FlightSpec.Tier.MID, 1.35f, 0.20f, 0, 0f, 0, 0);
            case SCULK -> FlightSpec.of(School.DARK, FlightSpec.Tier.MID, 1.35f, 0.20f, 0, 0f, 0, 0);
            case CRYSTAL -> FlightSpec.of(School.GLINT, FlightSpec.Tier.MID, 1.35f, 0.20f, 0, 0f, 0, 0);
            default -> FlightSpec.fire(FlightSpec.Tier.MID, 1.35f, 0.20f, 0, 0f, 0, 0);
        };
        double y = Bursts.groundNear(level, at);
        FlightPacket.surge(level, spec, new Vec3(at.x, y, at.z),
                forward, rise,
                variant.spikeHold(), variant.spikeSink(), variant.surgeScale());
    }

    private void hit(Vec3 at) {
        // Non-finite or non-positive damage skips the entity search entirely.
        if (!Float.isFinite(damage) || damage <= 0.0f) return;
        // The box is axis-aligned and is not rotated with forward, so a diagonal wave covers a
        // wider footprint than its nominal width.
        AABB box = new AABB(
                at.x - halfWidth - 0.5, at.y - 1.0, at.z - halfWidth - 0.5,
                at.x + halfWidth + 0.5, at.y + 2.5, at.z + halfWidth + 0.5);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, box,
                target -> target != caster && target.isAlive() && !target.isAlliedTo(caster));
        for (LivingEntity target : targets) {
            // A target is recorded even when the hurt call fails, so a target that resisted once
            // is never retried by this wave.
            if (alreadyHit.add(target)) {
                // Invulnerability frames are cleared so that a hit just taken elsewhere does not
                // swallow the wave's damage.
                target.invulnerableTime = 0;
                if (target.hurt(damageSource, damage)) {
                    VfxPoise.effectHit(target, caster, damage, reaction, at);
                }
            }
        }
    }

    /** Default spike block: deepslate. */
    public static BlockState deepslate() {
        return Blocks.DEEPSLATE.defaultBlockState();
    }
}
