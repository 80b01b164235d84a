/*
 * Turns a morph skill and the caster's element into one elemental cast. cast resolves the element
 * and the morph type, cuts the damage down to the spell's share, and looks up an optional page
 * row. It then hands off to one beat method, which draws the flight through FlightPacket or
 * SkillFx, deals damage through Bursts, hitLine or VortexCombat, and plays an Sfx moment. Each
 * beat reads tuning from the row's subs and falls back to hard-coded numbers when there is no row.
 * begin and look drive a body pose through a method handle into an optional animation mod; that
 * handle and two warn-once flags are the only shared state.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.VortexStats;
import com.bk.arts.compat.MagicParticlesLink;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.Sfx;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.PageSpells;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Elemental dressing of the morph skills: each skill and element pair resolves to one
 * morph type, which picks the visual, the damage calls and the sound of the cast.
 */
public final class ElementalArts {

    private ElementalArts() {
    }

    /**
     * Marks the armed art and starts the elemental slash pose, for beats that do not go
     * through {@link #cast}.
     */
    public static void begin(LivingEntity caster, Morphs.Skill skill) {
        // Marking comes before the pose, so the art counts as armed even when look starts no pose.
        InfusedArts.mark(caster);
        look(caster, skill);
    }

    /**
     * Starts the elemental slash body pose for skills that trail a slash or resolve to a
     * slash or spectral morph.
     */
    public static void look(LivingEntity caster, Morphs.Skill skill) {
        // The skill may override the caster's own element; the morph type is then resolved from
        // the pair, not from the caster alone.
        Element e = Morphs.elementFor(skill, Element.of(caster));
        Morphs.Type type = Morphs.of(skill, e);
        // These skills pose whatever type they resolve to; other skills pose only for SLASH or
        // SPECTRAL. Element.NONE never poses.
        boolean trailed = skill == Morphs.Skill.ELEMENTAL_SLASH
                          || skill == Morphs.Skill.ELEMENTAL_STRIKE_2
                          || Morphs.trailOnly(skill);
        if (e != Element.NONE && (trailed || type == Morphs.Type.SLASH || type == Morphs.Type.SPECTRAL)) {
            slashLook(caster, e, Morphs.lookTicks(skill));
        }
    }

    /**
     * Casts the morph of the skill for the caster's element, then applies the element's
     * weapon coating when the skill carries one.
     */
    public static void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage, Morphs.Skill skill,
            float roll) {
        // Every step runs inside WeaponDirection.run, so all direction and aim lookups made by the
        // beats happen within its wrapper; element and type are resolved afresh on each call.
        WeaponDirection.run(caster, () -> {
            Element e = Morphs.elementFor(skill, Element.of(caster));
            Morphs.Type type = Morphs.of(skill, e);
            InfusedArts.mark(caster);
            // The spell part only carries its share of the art's damage.
            float spellDamage = InfusedArts.spellShare(damage, type);
            // A null row is normal (no key for the skill or no school for the element); every beat
            // then uses its own fallback numbers.
            PageSpells.Row row = rowFor(skill, e);
            switch (type) {
                case SLASH      -> slash(level, caster, e, spellDamage, row, Morphs.drawsSlash(skill));
                case ARC        -> {
                    // Vacuum slash takes the weapon arc keyed by school; every other ARC skill
                    // takes the plain school arc.
                    if (skill == Morphs.Skill.VACUUM_SLASH) vacuumArc(level, caster, spellDamage, e, roll);
                    else arc(level, caster, spellDamage, e, roll, Morphs.bigArc(skill));
                }
                case SPECTRAL   -> {
                    if (skill == Morphs.Skill.VACUUM_SLASH) {
                        // A spectral vacuum slash is always glint, whatever the element, and deals
                        // 1.15 times the spell share.
                        vacuumArc(level, caster, spellDamage * 1.15F, Element.GLINT, roll);
                    } else {
                        spectral(level, caster, spellDamage, roll);
                    }
                }
                case SPEW       -> spew(level, caster, e, spellDamage, row);
                case BEAM       -> {
                    boolean gs2 = skill == Morphs.Skill.GS_STANCE_2;
                    PageSpells.Sub bm = row == null ? null : row.sub("beam");
                    // With no "beam" sub: GS-2 is 0.77 wide for glint and 0.4 otherwise, and other
                    // skills are 0.22 times thrustScale, e.g. fire gives 0.22 × 1.4 = 0.308.
                    float width = bm != null ? bm.f("width", 0.4F)
                            : (gs2 ? (e == Element.GLINT ? 0.77F : 0.4F) : 0.22F * thrustScale(e));
                    // The length picked here only survives for skills other than GS-2 and the
                    // impaling thrust, because the next line replaces it.
                    int len = bm != null ? bm.i("len", 40) : (gs2 && e == Element.GLINT ? 36 : 40);
                    // GS-2 and the impaling thrust keep fixed lengths whatever the row says.
                    len = gs2 ? 11 : (skill == Morphs.Skill.IMPALING_THRUST ? 13 : len);
                    // Heavy is set for exactly the two fixed-length skills; it raises the
                    // per-pulse share from 0.22 to 0.30 and the sound volume.
                    beam(level, caster, e, spellDamage,
                            gs2 || skill == Morphs.Skill.IMPALING_THRUST, width, len, row);
                }
                // A row's "size" wins, else its L() / 0.9. With no row the scale is 1.4 ×
                // thrustScale, e.g. frost gives 1.96 and holy 1.4.
                case SPEAR      -> spear(level, caster, e, spellDamage, row != null ? row.f("size", row.L() / 0.9F) : 1.4F * thrustScale(e));
                case PATH       -> path(level, caster, at, e, spellDamage);
                // One ground burst, or a series of growing bursts under Vortex.
                case BLAST      -> {
                    // With no row, Ground Slam bursts at size 2.4, which reaches the HUGE tier and
                    // the extra rings in blast. Other skills burst at 1.9, which gets the rings
                    // but stays LARGE.
                    if (skill == Morphs.Skill.VORTEX) vortexBlasts(level, caster, at, e, spellDamage, row);
                    else blast(level, caster, at, e, spellDamage, row != null ? row.L() : (skill == Morphs.Skill.GROUND_SLAM ? 2.4F : 1.9F), row);
                }
                // With no row, Lion's Claw lands at size 1.85 and other skills at 2.3.
                case HAIMA      -> haima(level, caster, at, spellDamage, row != null ? row.L() : (skill == Morphs.Skill.LIONS_CLAW ? 1.85F : 2.3F), row);
                case POOL       -> pool(level, caster, e, spellDamage, row);
                case AWAKENING  -> awakening(level, caster, e, spellDamage, row);
                case MIST       -> mist(level, caster, e, spellDamage, row);
                case DOT        -> dot(level, caster, e, spellDamage, row);
                case CONJURE    -> conjure(level, caster, at, e, spellDamage, row);
                case STORM      -> storm(level, caster, at, e, spellDamage, row);
                case METEOR     -> meteor(level, caster, at, spellDamage);
                // NONE casts nothing, but the coating below can still apply for strike 2 or
                // trail-only skills.
                case NONE       -> {
                }
            }
            // The coating needs a real element and either a morph that was cast or one of the
            // skills that only trail, so an element-less cast never coats.
            if (e != Element.NONE && (type != Morphs.Type.NONE
                                      || skill == Morphs.Skill.ELEMENTAL_STRIKE_2
                                      || Morphs.trailOnly(skill))) {
                WeaponArtCoatings.apply(caster, e.school().name());
            }
        });
    }

    // --- element palette ------------------------------------------------------------------

    static SoundEvent chime(Element e) {
        // Picks the vanilla sound for each element. SOUL_ESCAPE and TRIDENT_RIPTIDE_1 are holders
        // in vanilla, so value() unwraps them to a SoundEvent. FRENZY, VELVET and NONE take the
        // riptide default.
        return switch (e) {
            case FIRE      -> SoundEvents.BLAZE_SHOOT;
            case FROST     -> SoundEvents.PLAYER_HURT_FREEZE;
            case LIGHTNING -> SoundEvents.TRIDENT_RETURN;
            case HOLY      -> SoundEvents.ENCHANTMENT_TABLE_USE;
            case GLINT, MAGIC -> SoundEvents.EVOKER_CAST_SPELL;
            case DARK, OCCULT -> SoundEvents.SOUL_ESCAPE.value();
            case BLOOD     -> SoundEvents.MUD_STEP;
            case POISON    -> SoundEvents.PUFFER_FISH_BLOW_OUT;
            default        -> SoundEvents.TRIDENT_RIPTIDE_1.value();
        };
    }

    /** Maps an element to the {@link Sfx.Family} whose sounds play for it. */
    static Sfx.Family family(Element e) {
        // FRENZY shares the fire family and VELVET the glint family; only NONE falls to
        // Sfx.Family.NONE.
        return switch (e) {
            case FIRE, FRENZY               -> Sfx.Family.FIRE;
            case FROST                      -> Sfx.Family.FROST;
            case LIGHTNING                  -> Sfx.Family.LIGHTNING;
            case HOLY                       -> Sfx.Family.HOLY;
            case GLINT, MAGIC               -> Sfx.Family.GLINT;
            case DARK, OCCULT               -> Sfx.Family.DARK;
            case BLOOD                      -> Sfx.Family.BLOOD;
            case POISON                     -> Sfx.Family.POISON;
            case VELVET                     -> Sfx.Family.GLINT;
            default                         -> Sfx.Family.NONE;
        };
    }

    // --- shared geometry ------------------------------------------------------------------

    /** The front origin of an arc: the pinned art origin if any, else the caster's muzzle. */
    static Vec3 origin(LivingEntity caster) {
        // A pinned origin from ArtOrigin overrides the muzzle, and either one is then passed
        // through ForwardArcAim.frontOrigin.
        Vec3 pinned = ArtOrigin.current();
        return ForwardArcAim.frontOrigin(caster, pinned != null ? pinned : Bursts.muzzle(caster));
    }

    /** The aim-locked heading, including pitch and the art origin's extra pitch. */
    static Vec3 heading(LivingEntity caster) {
        // The yaw and pitch come from the aim lock, and the art origin can tilt the pitch further.
        // Yaw 0 and pitch 0 give (0, 0, 1); a positive pitch points down, since y is -sin(pitch).
        double yaw = Math.toRadians(AimLock.yawOr(caster));
        double pitch = Math.toRadians(AimLock.pitchOr(caster) + ArtOrigin.currentPitch());
        return new Vec3(
                -Math.sin(yaw) * Math.cos(pitch),
                -Math.sin(pitch),
                Math.cos(yaw) * Math.cos(pitch)
        ).normalize();
    }

    // --- page rows --------------------------------------------------------------------------
    //
    // Morph rows live in the "m_" namespace of PageSpells, keyed by skill and school.

    /** The skill half of the "m_" row key. */
    static String pageKey(Morphs.Skill skill) {
        // Skills not listed give null, which makes rowFor return null. Both spinning slashes share
        // one key.
        return switch (skill) {
            case GS_STANCE_1    -> "gs_stance_1";
            case GS_STANCE_2    -> "gs_stance_2";
            case KATANA_STANCE_1 -> "katana_1";
            case KATANA_STANCE_2 -> "katana_2";
            case STOMP           -> "stomp";
            case GROUND_SLAM     -> "ground_slam";
            case IMPALING_THRUST -> "thrust";
            case VACUUM_SLASH    -> "vacuum";
            case VORTEX          -> "vortex";
            case SWORD_DANCE     -> "sword_dance";
            case LIONS_CLAW      -> "lions_claw";
            case ELEMENTAL_STRIKE_1 -> "strike_1";
            case ELEMENTAL_STRIKE_2 -> "strike_2";
            case ELEMENTAL_SLASH -> "elemental_slash";
            case SPINNING_SLASH_1, SPINNING_SLASH_2 -> "spinning";
            default              -> null;
        };
    }

    /** The school half of the "m_" row key. */
    static String pageSchool(Element e) {
        // MAGIC reads the "gravity" rows, and DARK and OCCULT share "dark"; FRENZY, VELVET and
        // NONE get no row.
        return switch (e) {
            case FIRE      -> "fire";
            case FROST     -> "frost";
            case LIGHTNING -> "lightning";
            case HOLY      -> "holy";
            case GLINT     -> "glint";
            case MAGIC     -> "gravity";
            case DARK, OCCULT -> "dark";
            case BLOOD     -> "blood";
            case POISON    -> "poison";
            default        -> null; // other elements have no row
        };
    }

    /** The named row for a morph shot, or null where there is none. */
    static PageSpells.Row rowFor(Morphs.Skill skill, Element e) {
        String k = pageKey(skill);
        String sc = pageSchool(e);
        // For example, GS_STANCE_2 with FROST looks up "m_gs_stance_2_frost". A null half skips
        // the lookup altogether.
        return k == null || sc == null ? null : PageSpells.ROWS.get("m_" + k + "_" + sc);
    }

    /** The row's spec, or the fallback when there is no row. */
    static FlightSpec specOf(PageSpells.Row row, FlightSpec fallback) {
        // A present row replaces the whole fallback spec; no single field of the fallback is kept.
        return row == null ? fallback : row.spec();
    }

    // --- the beats -------------------------------------------------------------------------

    /** The elemental slash: an optional drawn slash, then a ring-shaped frontal hit. */
    static void slash(ServerLevel level, LivingEntity caster, Element e, float damage,
                      PageSpells.Row row, boolean drawn) {
        // The slash plane and the frontal ring both use this flattened aim direction.
        Vec3 flat = WeaponDirection.planar(caster, AimLock.lookOr(caster));
        if (drawn) {
            PageSpells.Sub sl = row == null ? null : row.sub("slash");
            // The slash is single unless the sub sets "single" to false; with no sub or no key it
            // counts as single.
            boolean single = sl == null || !sl.has("single") || sl.b("single");
            FlightSpec spD = specOf(row, SkillFx.spec(e.school(), FlightSpec.Tier.LARGE, 1.2F, 0, 0));
            // The slash pivots 0.6 blocks ahead of the caster, at 64% of its height.
            Vec3 pivot = caster.position().add(flat.scale(0.6)).add(0, caster.getBbHeight() * 0.64, 0);
            FlightPacket.slash(level, spD, pivot, flat,
                    sl != null ? sl.f("sweep", 2.9F) : 2.9F,
                    sl != null ? sl.f("reach", 2.2F) : 2.2F,
                    sl != null ? sl.i("ticks", 9) : 9,
                    sl != null ? sl.i("rate", 26) : 26,
                    sl != null ? sl.f("scale", 1.0F) : 1.0F, single);
        }
        // Only targets between 1.8 and 3.6 blocks away, within 85 degrees of the front, are hit.
        Vec3 eye = caster.position().add(0, caster.getBbHeight() * 0.55, 0);
        // cos 85° is about 0.087, so the front covers 170 degrees of horizontal angle.
        double cosHalf = Math.cos(Math.toRadians(85));
        for (LivingEntity target : Bursts.targets(level, caster, eye, 3.6)) {
            Vec3 d = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(eye);
            Vec3 df = new Vec3(d.x, 0, d.z);
            double dist = df.length();
            // Horizontal distance from eye height decides the ring. A target 1.0 block away is
            // skipped. A target 3.7 blocks away with width 0.6 still counts, because the outer
            // edge grows by half the width, to 3.9.
            if (dist < 1.8 || dist > 3.6 + target.getBbWidth() * 0.5) continue;
            if (df.normalize().dot(flat) < cosHalf) continue;
            // Each target in the ring gets its own small burst of radius 0.6 at its middle, worth
            // 0.6 of the spell damage.
            Bursts.hit(level, caster, target.position().add(0, target.getBbHeight() * 0.5, 0),
                    0.6, damage * 0.6F);
        }
        // The sound plays once at eye height, even when no target is hit.
        Sfx.moment(level, eye, family(e), Sfx.Moment.SWING_MEDIUM, 1.3F);
    }

    /** The vacuum slash: the weapon arc keyed by the element's school. */
    private static void vacuumArc(ServerLevel level, LivingEntity caster, float damage,
                                  Element e, float roll) {
        // Both calls compute origin(caster) again, so the arc and the sound start from the same
        // pinned or muzzle point.
        SkillFx.weaponArcFor(level, caster, e.school().key(),
                origin(caster), ForwardArcAim.direction(caster), roll, damage);
        Sfx.moment(level, origin(caster), family(e), Sfx.Moment.SWING_MEDIUM,
                e == Element.GLINT ? 1.2F : 1.1F);
    }

    /** A forward arc in the element's school. */
    static void arc(ServerLevel level, LivingEntity caster, float damage, Element e,
                    float roll, boolean big) {
        // The school arc takes damage as given; the glint bonus is only in spectral.
        School school = e.school();
        SkillFx.arcFor(level, caster, school, origin(caster), ForwardArcAim.direction(caster), roll, damage);
        Sfx.moment(level, origin(caster), family(e), Sfx.Moment.SWING_MEDIUM, 1.1F);
    }

    /** A glint arc with a damage bonus. */
    static void spectral(ServerLevel level, LivingEntity caster, float damage, float roll) {
        // Always glint, with 1.15 times the damage.
        SkillFx.arcFor(level, caster, School.GLINT, origin(caster), ForwardArcAim.direction(caster), roll, damage * 1.15F);
        Sfx.moment(level, origin(caster), Sfx.Family.GLINT, Sfx.Moment.SWING_MEDIUM, 1.2F);
    }

    static void spear(ServerLevel level, LivingEntity caster, Element e, float damage,
                      float scale) {
        // No element throws a wind spear.
        School school = e == Element.NONE ? School.WIND : e.school();
        // The spear is thrown along the full heading, pitch included, at speed 2.6 with 52 as the
        // life argument.
        SkillFx.spearFor(level, caster, school, origin(caster), heading(caster),
                2.6F, 52, damage, 2.4, true, scale);
    }

    // Per-element size of thrust forms.
    static float thrustScale(Element e) {
        // FIRE, FROST and MAGIC are the largest at 1.4; any element not listed stays at 1.0.
        return switch (e) {
            case FIRE, FROST, MAGIC -> 1.4F;
            case GLINT -> 1.25F;
            case DARK -> 1.3F;
            default -> 1.0F;
        };
    }

    static float vortexScale(Element e) {
        // Shrinks Vortex bursts with no row: fire, glint and magic to 0.8, the dark group, blood
        // and poison to 0.65.
        return switch (e) {
            case FIRE, GLINT, MAGIC -> 0.80F;
            case DARK, OCCULT, BLOOD, POISON -> 0.65F;
            default -> 1.0F;
        };
    }

    /** Warns only once that the arc door is missing. */
    private static final AtomicBoolean NO_DOOR_WARNED = new AtomicBoolean();

    /**
     * Fallback when the arc door is missing: throws a plain spear shot that bursts on impact
     * instead of a crescent.
     */
    static void noDoor(ServerLevel level, LivingEntity caster, Element e, float damage) {
        // compareAndSet lets just the first caller across all threads log the warning.
        if (NO_DOOR_WARNED.compareAndSet(false, true)) {
            BKWeaponArts.LOGGER.warn(
                    "[morph] Armaments' arc door is absent: the arts throw the engine's marble"
                            + " instead of a crescent");
        }
        // Element-less casts fall back to glint here, unlike spear's wind fallback.
        School school = e == Element.NONE ? School.GLINT : e.school();
        Vec3 from = origin(caster);
        Vec3 dir = heading(caster);
        // The shot deals the full damage in flight, and its impact adds a burst of radius 2.2
        // worth 0.35 of it.
        SkillFx.shot(level, caster, SkillFx.spear(school), from, dir, 2.4F, 40,
                damage, p -> {
                    Bursts.hit(level, caster, p, 2.2, damage * 0.35F);
                });
    }

    /** A breath from the muzzle, hitting at two distances along the heading. */
    static void spew(ServerLevel level, LivingEntity caster, Element e, float damage,
                     PageSpells.Row row) {
        // With no row, a LARGE flight of the element's school at scale 1.25.
        FlightSpec sp = specOf(row,
                FlightSpec.of(e.school(), FlightSpec.Tier.LARGE, 1.25F, 0.2F, 0, 0, 18, 5));
        Vec3 from = Bursts.muzzle(caster);
        Vec3 dir = heading(caster);
        // The flight is drawn once; the damage below is instant, not tied to the flight's travel.
        FlightPacket.hand(level, sp, from, dir, 5);
        // Two overlapping bursts of radius 1.9, at 1.6 and 3.6 blocks along the heading, worth
        // 0.70 and 0.50 of the damage. A target near 2.6 can be caught by both.
        Bursts.hit(level, caster, from.add(dir.scale(1.6)), 1.9, damage * 0.70F);
        Bursts.hit(level, caster, from.add(dir.scale(3.6)), 1.9, damage * 0.50F);
        Sfx.moment(level, from, family(e), Sfx.Moment.BREATH, 1.0F);
    }

    // --- sweep -------------------------------------------------------------------------------

    /**
     * Point {@code k} of an {@code n}-point sweep from forward-left to forward-right. Fire
     * hands the first point to FlamingStrikeFire and skips the rest.
     */
    public static void sweep(ServerLevel level, LivingEntity caster, Morphs.Skill skill,
                             Vec3 at, float damage, int k, int n) {
        // Every point resolves the element again, so a sweep whose element is NONE does nothing at
        // any point.
        WeaponDirection.run(caster, () -> {
            Element e = Morphs.elementFor(skill, Element.of(caster));
            if (e == Element.NONE) return;
            // The coating is applied once, on the first point.
            if (k == 0) WeaponArtCoatings.apply(caster, e.school().name());
            // Fire returns on every point; only point 0 casts FlamingStrikeFire, so fire gets no
            // per-point flights or hits.
            if (e == Element.FIRE) {
                if (k == 0) FlamingStrikeFire.cast(level, caster, at, ForwardArcAim.direction(caster), damage);
                return;
            }
            // t runs from 0 to 1 across the points; a single point (n ≤ 1) uses 0.5, straight
            // ahead.
            double t = n <= 1 ? 0.5 : (double) k / (n - 1);
            // The offset swings from +70° down to -70°. For n = 5, k = 0 gives +70, k = 2 gives 0
            // and k = 4 gives -70.
            double yaw = Math.toRadians(AimLock.yawOr(caster) + 70.0 - 140.0 * t);
            double pitch = Math.toRadians(-4.0);
            // Pitch -4° with +sin gives y ≈ -0.07, a slight downward tilt; heading uses the
            // opposite sign convention.
            Vec3 dir = new Vec3(-Math.sin(yaw) * Math.cos(pitch), Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)).normalize();
            FlightSpec sp = FlightSpec.of(e.school(), FlightSpec.Tier.MID, 0.6F, 0.2F, 0, 0, 14, 4);
            if (e == Element.GLINT) sp = sp.withFx(true);
            FlightPacket.hand(level, sp, at, dir, 6);
            // Only the first point staggers.
            StaggerContext.with(k == 0 ? "medium" : "none", () -> {
                // Each point hits at 2.2 and 4.4 blocks along its own direction, for 0.20 and 0.14
                // of the damage, inside the stagger mode chosen for it.
                Bursts.hit(level, caster, at.add(dir.scale(2.2)), 2.0, damage * 0.20F);
                Bursts.hit(level, caster, at.add(dir.scale(4.4)), 2.0, damage * 0.14F);
                return null;
            });
            // Sound, like coating and stagger, belongs only to the first point.
            if (k == 0) Sfx.moment(level, at, family(e), Sfx.Moment.BREATH, 1.1F);
        });
    }

    // --- beam, path, blasts, fields, storm, meteor, conjure ----------------------------------

    static void beam(ServerLevel level, LivingEntity caster, Element e, float damage, boolean heavy) {
        // Without a row: heavy beams are 0.40 wide and light ones 0.22, and both last a length of
        // 40.
        beam(level, caster, e, damage, heavy, heavy ? 0.40F : 0.22F, 40, null);
    }

    /** Ticks at the end of a beam's length during which it no longer refreshes. */
    private static final int JET_ROLL = 6;

    /**
     * A beam from the muzzle, cut at the first block it meets. It re-aims every tick and
     * deals line damage every fourth tick until it ends.
     */
    static void beam(ServerLevel level, LivingEntity caster, Element e, float damage, boolean heavy,
                     float width, int len, PageSpells.Row row) {
        // Element-less beams are glint.
        School school = e == Element.NONE ? School.GLINT : e.school();
        FlightSpec sp = specOf(row,
                FlightSpec.of(school, FlightSpec.Tier.MID, 0.4F, 0.16F, 8, 0, 12, 8));
        // Reach is fixed at 36 blocks; the length only sets how long the beam lasts.
        double reach = 36;
        Vec3 from = Bursts.muzzle(caster);
        Vec3 dir = heading(caster);
        // The first frame is drawn at once, before the repeat starts.
        FlightPacket.beam(level, caster.getId(), sp, from, jetEnd(level, caster, from, dir, reach), width);
        Sfx.moment(level, from, family(e), Sfx.Moment.BEAM_FIRE, heavy ? 1.2F : 0.9F);
        // Each damage pulse is 0.30 (heavy) or 0.22 of the spell damage, not a split of a total.
        float per = damage * (heavy ? 0.30F : 0.22F);
        // The beam stops refreshing JET_ROLL ticks before len ends. len 40 gives 34 refreshes; any
        // len of 7 or less gives 1.
        int lit = Math.max(1, len - JET_ROLL);
        // Each repeat step re-aims from the current muzzle and heading, so the beam follows the
        // caster. At step lit, beamEnd closes the beam at the caster's position.
        Spectacle.at(level, caster, from, damage).repeat(1, lit, 1, (c, k) -> {
            // A dead caster skips the redraw and the damage, but the closing step still runs.
            if (!caster.isAlive()) return;
            Vec3 f = Bursts.muzzle(caster);
            Vec3 d = heading(caster);
            Vec3 end = jetEnd(level, caster, f, d, reach);
            FlightPacket.beam(level, caster.getId(), sp, f, end, width);
            // Steps 1, 5, 9 and so on pulse damage along the clipped segment only. The radius is
            // at least 1.0: width 0.77 gives 0.985, so 1.0; only widths over 0.8 widen it.
            if (k % 4 == 1) hitLine(level, caster, f, d, f.distanceTo(end), Math.max(1.0, width * 0.5 + 0.6), per);
        }).on(lit, c -> FlightPacket.beamEnd(level, caster.getId(), caster.position())).play();
    }

    /** The first block the beam meets, or its full reach. */
    static Vec3 jetEnd(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 dir, double reach) {
        Vec3 to = from.add(dir.scale(reach));
        // Only collision shapes stop the beam; ClipContext.Fluid.NONE lets it pass through water
        // and lava.
        BlockHitResult clip = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // A miss returns the full-reach point, so the end is never null.
        return clip.getType() == HitResult.Type.MISS ? to : clip.getLocation();
    }

    /** Living bodies within {@code radius} of the segment take the damage. */
    static void hitLine(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 dir,
                        double reach, double radius, float damage) {
        // NaN, infinite, zero and negative damage skip the scan entirely.
        if (!Float.isFinite(damage) || damage <= 0.0F) return;
        // The box around the segment grows by one extra block past the radius, so wide bodies at
        // the edge are still fetched for the exact test below.
        AABB box = new AABB(from, from.add(dir.scale(reach))).inflate(radius + 1);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                t -> t != caster && t.isAlive())) {
            Vec3 c = target.position().add(0, target.getBbHeight() * 0.5, 0);
            Vec3 rel = c.subtract(from);
            // dir must be unit length for along to be a distance; heading normalizes it. Bodies
            // behind the muzzle or past the end are skipped.
            double along = rel.dot(dir);
            if (along < 0 || along > reach) continue;
            // The perpendicular distance to the line is compared against the radius plus half the
            // body's width.
            double off = rel.subtract(dir.scale(along)).length();
            if (off > radius + target.getBbWidth() * 0.5) continue;
            // Resetting the hurt cooldown lets each pulse four ticks apart land instead of being
            // absorbed by the previous hit's invulnerability.
            target.invulnerableTime = 0;
            // The poise effect follows only when the hurt call reports the damage was taken.
            if (target.hurt(Bursts.damage(caster), damage)) VfxPoise.effectHit(target, caster, damage, null, from);
        }
    }

    /** The walking wave, in the variant of the element. */
    static void path(ServerLevel level, LivingEntity caster, Vec3 at, Element e, float damage) {
        // The switch has no default and covers every element, so a new Element constant stops it
        // compiling until a variant is chosen.
        int variant = switch (e) {
            case FIRE, LIGHTNING, HOLY, BLOOD -> 11;
            case FROST -> 12;
            case GLINT, MAGIC -> 16;
            case DARK, OCCULT -> 15;
            case POISON -> 14;
            case FRENZY, VELVET, NONE -> 3;
        };
        Art.themedWave(level, caster, at, damage, WaveVariant.of(variant));
    }

    /** A glint landing on the ground; radius and damage grow with size. */
    static void haima(ServerLevel level, LivingEntity caster, Vec3 at, float damage, float size,
                      PageSpells.Row row) {
        // The landing is dropped onto the ground found near the mark; x and z stay as given.
        Vec3 g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
        // The flight's count argument grows with size: 2.3 gives 26, and 1.85 gives round(20.9) =
        // 21.
        FlightSpec sp = specOf(row, FlightSpec.glint(FlightSpec.Tier.HUGE, size, 0.45F, 0, 0,
                Math.round(26 * size / 2.3F), 6).withFx(true));
        FlightPacket.landing(level, sp, g.add(0, 0.5, 0), new Vec3(0, 1, 0), false);
        // Radius 1.8 + 1.6 × size, capped at 5.5, and damage ×(0.9 + 0.3 × size). Size 2.3 gives
        // radius 5.48 and ×1.59.
        Bursts.hit(level, caster, g.add(0, 0.6, 0), Math.min(5.5, 1.8 + 1.6 * size), damage * (0.9F + 0.3F * size));
        Sfx.moment(level, g, Sfx.Family.GLINT, Sfx.Moment.SLAM, 0.6F + 0.3F * size);
    }

    /**
     * Vortex's blasts: a series of ground bursts, each larger than the last, whose damage
     * and stance follow the caster's Vortex charge.
     */
    static void vortexBlasts(ServerLevel level, LivingEntity caster, Vec3 at, Element e,
                             float damage, PageSpells.Row row) {
        // Every burst lands at the same ground point; only its size changes.
        Vec3 g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
        // The row's "field" sub tunes the burst count and gap.
        PageSpells.Sub fd = row == null ? null : row.sub("field");
        // A row's L() sets the base size; without one, 1.6 × vortexScale, e.g. fire gives 1.28.
        float big = row != null ? row.L() : 1.6F * vortexScale(e);
        // The charge is read once, when the cast starts, so every burst uses the same charge.
        int charge = VortexStats.rings(caster);
        int bursts = fd != null ? fd.i("waves", 3) : 3;
        // With no field sub: three bursts, with 8 as the gap argument.
        Spectacle.at(level, caster, g, damage).repeat(0, bursts, fd != null ? fd.i("gap", 8) : 8, (c, w) -> {
            // Each index adds 35% of the base; with base 1.28, w = 1 gives 1.728 and w = 2 gives
            // 2.176.
            float size = big * (1.0F + 0.35F * w);
            FlightSpec base = specOf(row, SkillFx.spec(e.school(), FlightSpec.Tier.LARGE, size,
                    Math.round(18 * size), Math.round(6 * size)));
            // Copies the row's or fallback spec but swaps in this burst's size and the two counts
            // derived from it, so a row spec still grows per burst.
            FlightSpec sp = new FlightSpec(base.school(), base.tier(), size, base.bodyL(), base.rw(),
                    base.ribbon(), base.trail(), Math.round(18 * size), Math.round(6 * size),
                    base.smokeMul(), base.pool(), base.pillar(), base.after(), base.afterburn(),
                    base.shatter(), base.figure(), base.tilt(), base.roll(), base.sx(), base.streak(),
                    base.fxFire(), base.size());
            if (e == Element.GLINT) sp = sp.withFx(true);
            FlightPacket.landing(level, sp, g.add(0, 0.5, 0), new Vec3(0, 1, 0), false);
            // Radius as in blast, capped at 5.5; the damage share and stance come from VortexStats
            // for the charge, the index and the burst count.
            VortexCombat.hit(level, caster, g.add(0, 0.6, 0), Math.min(5.5, 1.8 + 1.6 * size),
                    damage * VortexStats.burstHealth(charge, w, bursts),
                    VortexStats.burstStance(charge, bursts));
            Sfx.moment(level, g, family(e), Sfx.Moment.SLAM, 0.7F + 0.2F * w);
        }).play();
    }

    /** One elemental ground burst; large ones add a slab ring and a surge ring. */
    static void blast(ServerLevel level, LivingEntity caster, Vec3 at, Element e, float damage,
                      float size, PageSpells.Row row) {
        // The ground point is found before the element check; NONE then returns with nothing drawn
        // or hit.
        Vec3 g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
        if (e == Element.NONE) return;
        // Size 2.0 and up takes the HUGE tier, below that LARGE, so 1.9 is LARGE and 2.4 is HUGE.
        FlightSpec sp = specOf(row, SkillFx.spec(e.school(),
                size >= 2.0F ? FlightSpec.Tier.HUGE : FlightSpec.Tier.LARGE, size, Math.round(18 * size), Math.round(6 * size)));
        FlightPacket.landing(level, sp, g.add(0, 0.5, 0), new Vec3(0, 1, 0), false);
        Bursts.hit(level, caster, g.add(0, 0.6, 0), Math.min(5.5, 1.8 + 1.6 * size), damage * (0.9F + 0.3F * size));
        // From 1.8 up the slab and surge rings are added; the surge ring's reach grows with size,
        // e.g. 2.4 gives 4.8, and it deals a further 0.30 of the damage.
        if (size >= 1.8F) {
            SkillFx.slabRing(level, g, 7, 2.4, 1.6F, 12);
            SkillFx.surgeRingAt(level, caster, sp, g, 6, 10,
                    4.4 * (size / 2.2F), 1.1F, damage * 0.30F, 2.0);
        }
        Sfx.moment(level, g, family(e), Sfx.Moment.SLAM, 0.6F + 0.3F * size);
    }

    /** A plain slam without element: block debris, dust, a slab ring and the hit. */
    static void plainSlam(ServerLevel level, LivingEntity caster, Vec3 g, float damage, float size) {
        // Radius 1.6 + 1.4 × size, capped at 5.0; size 2 gives 4.4.
        double radius = Math.min(5.0, 1.6 + 1.4 * size);
        BlockPos under = BlockPos.containing(g.x, g.y - 0.5, g.z);
        BlockState ground = level.getBlockState(under);
        // An air block would give no useful debris, so deepslate stands in for the ground texture.
        if (ground.isAir()) ground = Blocks.DEEPSLATE.defaultBlockState();
        BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, ground);
        // Fifty particles per unit of size, each flung outward from a random point within 80% of
        // the radius.
        int n = Math.round(50 * size);
        for (int i = 0; i < n; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            double r = level.random.nextDouble() * radius * 0.8;
            MagicParticlesLink.send(level, debris, g.x + Math.cos(a) * r, g.y + 0.15, g.z + Math.sin(a) * r, 1,
                    Math.cos(a) * 0.25, 0.35 + level.random.nextDouble() * 0.45, Math.sin(a) * 0.25, 0.6);
        }
        // Explosion and cloud puffs also scale with size; the spread is a fraction of the radius.
        MagicParticlesLink.send(level, ParticleTypes.EXPLOSION, g.x, g.y + 0.3, g.z, Math.round(2 * size), radius * 0.4, 0.2, radius * 0.4, 0);
        MagicParticlesLink.send(level, ParticleTypes.CLOUD, g.x, g.y + 0.2, g.z, Math.round(16 * size), radius * 0.5, 0.1, radius * 0.5, 0.06);
        // Slab count 5 + 2 × size, rounded, e.g. 9 at size 2.
        SkillFx.slabRing(level, g, Math.round(5 + 2 * size), radius * 0.6, 1.2F + 0.3F * size, 12);
        Bursts.hit(level, caster, g.add(0, 0.6, 0), radius, damage * (0.9F + 0.3F * size));
        Sfx.play(level, g.x, g.y, g.z, SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.6F, 0.6F);
        Sfx.play(level, g.x, g.y, g.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.9F, 1.1F);
    }

    // --- field skills: ticking ground areas around the caster ---------------------------------

    /** A single-pole pool field. */
    static void pool(ServerLevel level, LivingEntity caster, Element e, float damage, PageSpells.Row row) {
        // Without a row: one pole, length 52, radius 3.84, scale 2.64, no tick interval or beats,
        // and 0.5 of the damage.
        FlightSpec sp = specOf(row, SkillFx.spec(e.school(), FlightSpec.Tier.LARGE, 1.68F, 20, 8));
        PageSpells.Sub f = row == null ? null : row.sub("field");
        SkillFx.field(level, caster, sp, 1,
                f != null ? f.i("len", 52) : 52,
                f != null ? f.f("radius", 3.84F) : 3.84F,
                f != null ? f.f("scale", 2.64F) : 2.64F,
                0, 0,
                damage * 0.5F, 5.0, false);
        Sfx.moment(level, caster.position(), family(e), Sfx.Moment.CALL, 0.9F);
    }

    /** A three-pole field ticking every few ticks. */
    static void awakening(ServerLevel level, LivingEntity caster, Element e, float damage, PageSpells.Row row) {
        FlightSpec sp = specOf(row, SkillFx.spec(e.school(), FlightSpec.Tier.LARGE, 1.56F, 14, 4));
        PageSpells.Sub f = row == null ? null : row.sub("field");
        // Three poles; with no field sub, every 10 for 3 beats at 0.4 of the damage.
        SkillFx.field(level, caster, sp, 3,
                f != null ? f.i("len", 40) : 40,
                f != null ? f.f("radius", 3.9F) : 3.9F,
                f != null ? f.f("scale", 1.82F) : 1.82F,
                f != null ? f.i("every", 10) : 10, f != null ? f.i("beats", 3) : 3,
                damage * 0.4F, 4.4, false);
        Sfx.moment(level, caster.position(), family(e), Sfx.Moment.CALL, 1.0F);
    }

    /** A lingering mist field. */
    static void mist(ServerLevel level, LivingEntity caster, Element e, float damage, PageSpells.Row row) {
        FlightSpec sp = specOf(row, SkillFx.spec(e.school(), FlightSpec.Tier.LARGE, 1.6F, 14, 4));
        PageSpells.Sub f = row == null ? null : row.sub("field");
        // The row-less numbers (radius 3.8, scale 1.5) differ from the defaults used inside a
        // field sub (3.0, 1.2); check both when tuning.
        SkillFx.field(level, caster, sp, 3,
                f != null ? f.i("len", 60) : 60,
                f != null ? f.f("radius", 3.0F) : 3.8F,
                f != null ? f.f("scale", 1.2F) : 1.5F,
                f != null ? f.i("every", 12) : 12, f != null ? f.i("beats", 5) : 5,
                damage * 0.25F, 4.0, false);
        Sfx.moment(level, caster.position(), family(e), Sfx.Moment.LAND, 0.8F);
    }

    /** A damage-over-time field; poison's is larger. */
    static void dot(ServerLevel level, LivingEntity caster, Element e, float damage, PageSpells.Row row) {
        // Poison scales radius, field scale, visual size and the last reach argument by 1.4; with
        // no row its radius is 5.88.
        float d = e == Element.POISON ? 1.4F : 1.0F;
        FlightSpec sp = specOf(row, SkillFx.spec(e.school(), FlightSpec.Tier.LARGE, 1.7F * d, 16, 5));
        PageSpells.Sub f = row == null ? null : row.sub("field");
        // Eight beats every 10 ticks at 0.2 of the damage each.
        SkillFx.field(level, caster, sp, 3,
                f != null ? f.i("len", 80) : 80,
                f != null ? f.f("radius", 3.4F * d) : 4.2F * d,
                f != null ? f.f("scale", 1.3F * d) : 1.6F * d,
                f != null ? f.i("every", 10) : 10, f != null ? f.i("beats", 8) : 8,
                damage * 0.2F, 4.4 * d, false);
        Sfx.moment(level, caster.position(), family(e), Sfx.Moment.LAND, 0.9F);
    }

    /** A landing hit on the ground, followed by a storm around the caster. */
    static void storm(ServerLevel level, LivingEntity caster, Vec3 at, Element e, float damage, PageSpells.Row row) {
        // Element-less storms use the frost school.
        School school = e == Element.NONE ? School.FROST : e.school();
        FlightSpec sp = specOf(row, SkillFx.spec(school, FlightSpec.Tier.LARGE, 1.5F, 14, 3));
        PageSpells.Sub vx = row == null ? null : row.sub("vortex");
        Vec3 g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
        FlightPacket.landing(level, sp, g.add(0, 0.5, 0), new Vec3(0, 1, 0), false);
        // The landing burst has a fixed radius of 3.6 and deals 0.8 of the damage before the storm
        // starts.
        Bursts.hit(level, caster, g.add(0, 0.6, 0), 3.6, damage * 0.8F);
        // With no vortex sub: 64 long, 8 high, radius 12, density 20, turn 0.55, each hit worth
        // 0.3 of the damage; a sub's own defaults differ slightly.
        SkillFx.storm(level, caster, sp,
                vx != null ? vx.i("len", 50) : 64,
                vx != null ? vx.f("height", 8.0F) : 8.0F,
                vx != null ? vx.f("radius", 12) : 12.0F,
                0, vx != null ? vx.i("density", 16) : 20,
                vx != null ? vx.f("turn", 0.5F) : 0.55F, damage * 0.3F);
        Sfx.moment(level, g, family(e), Sfx.Moment.CALL, 1.0F);
    }

    /** One ball falling from above onto the mark, with a big burst on impact. */
    static void meteor(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
        // The meteor always uses the fire family and the shared "meteor" row, whatever the
        // caster's element.
        Vec3 g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
        PageSpells.Row row = PageSpells.row("meteor");
        FlightSpec sp = row.spec();
        // Starts above the landing point and falls to just above the mark.
        Vec3 start = g.add((level.random.nextDouble() - 0.5) * 0.8, 6.4, (level.random.nextDouble() - 0.5) * 0.8);
        // The drop vector runs from the jittered start, up to 0.4 off in x and z, to 0.3 above the
        // ground.
        Vec3 d = g.add(0, 0.3, 0).subtract(start);
        // The speed makes the flight last row.fly() ticks, with at least 1 as the divisor. A drop
        // of about 6.1 over 20 ticks gives about 0.305 per tick.
        float speed = (float) (d.length() / Math.max(1, row.fly()));
        // The range is three blocks past the target, so the ball reaches the ground. The flight
        // carries half the damage, and the impact burst deals the full damage in radius 5.
        SkillFx.shotAtWorldOrigin(level, caster, sp, start, d.normalize(),
                speed, d.length() + 3, damage * 0.5F, p -> {
                    Bursts.hit(level, caster, p, 5.0, damage);
                    Sfx.moment(level, p, Sfx.Family.FIRE, Sfx.Moment.SLAM, 1.3F);
                });
        Sfx.moment(level, g, Sfx.Family.FIRE, Sfx.Moment.CALL, 0.9F);
    }

    /** A conjuration at the mark, shaped per element; other elements fall back to a blast. */
    static void conjure(ServerLevel level, LivingEntity caster, Vec3 at, Element e,
                        float damage, PageSpells.Row row) {
        // Grounding and the call sound happen first, for every element; the sound plays at the raw
        // mark.
        Vec3 g = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
        Sfx.moment(level, at, family(e), Sfx.Moment.CALL, 1.0F);
        switch (e) {
            case FROST -> {
                FlightSpec sp = SkillFx.spec(School.FROST, FlightSpec.Tier.LARGE, 1.7F, 20, 8);
                FlightPacket.landing(level, sp, g.add(0, 0.5, 0), new Vec3(0, 1, 0), false);
                SkillFx.shardRing(level, g, 12, 2.8, 1.6F, 36, "minecraft:packed_ice", false);
                Bursts.hit(level, caster, g.add(0, 0.6, 0), 4.4, damage);
                SkillFx.sounds(level, sp, g, true);
            }
            case LIGHTNING -> {
                FlightSpec sp = SkillFx.spec(School.LIGHTNING, FlightSpec.Tier.LARGE, 1.6F, 16, 6);
                // Three strikes: the first lands on the mark itself, and later ones land 1.6 to
                // 3.2 blocks away in random directions, each dropped to the ground there.
                Spectacle.at(level, caster, g, damage).repeat(0, 3, 4, (c, k) -> {
                    double a = level.random.nextDouble() * Math.PI * 2;
                    double rr = k == 0 ? 0 : 1.6 + level.random.nextDouble() * 1.6;
                    Vec3 site = g.add(Math.cos(a) * rr, 0, Math.sin(a) * rr);
                    site = new Vec3(site.x, Bursts.groundNear(level, site.add(0, 0.5, 0)), site.z);
                    FlightPacket.landing(level, sp, site.add(0, 0.2, 0), new Vec3(0, 1, 0), false);
                    // The first strike hits harder and wider (3.4 and 0.8) than the rest (2.6 and
                    // 0.5).
                    Bursts.hit(level, caster, site.add(0, 0.6, 0), k == 0 ? 3.4 : 2.6, damage * (k == 0 ? 0.8F : 0.5F));
                    Sfx.moment(level, site, Sfx.Family.LIGHTNING, Sfx.Moment.LAND, k == 0 ? 1.2F : 0.9F);
                }).play();
            }
            case HOLY -> {
                // Only holy reads the row, and only for its "size" multiplier on a fixed HUGE
                // spec.
                FlightSpec sp = SkillFx.spec(School.HOLY, FlightSpec.Tier.HUGE, 2.0F, 24, 8)
                        .withSize(row != null ? row.f("size", 1.0F) : 1.0F);
                FlightPacket.landing(level, sp, g.add(0, 0.5, 0), new Vec3(0, 1, 0), false);
                Bursts.hit(level, caster, g.add(0, 0.6, 0), 4.4, damage);
                SkillFx.surgeRingAt(level, caster, sp, g, 6, 8, 4.0, 1.0F, damage * 0.35F, 2.0);
                SkillFx.sounds(level, sp, g, true);
            }
            case GLINT, MAGIC -> {
                FlightSpec sp = SkillFx.spec(School.GLINT, FlightSpec.Tier.LARGE, 1.7F, 20, 8);
                FlightPacket.landing(level, sp, g.add(0, 0.5, 0), new Vec3(0, 1, 0), false);
                SkillFx.shardRing(level, g, 12, 2.6, 1.5F, 36, "minecraft:amethyst_block", true);
                // An inner visual shard ring, then an outer ring that is also given the caster.
                SkillFx.shardRingAt(level, caster, g, 6, 10, 4.2, 1.3F, 30, "minecraft:amethyst_block", true);
                Bursts.hit(level, caster, g.add(0, 0.6, 0), 4.4, damage);
                SkillFx.sounds(level, sp, g, true);
            }
            // Other elements get a size-2.0 blast with no row, so HUGE tier and both rings. NONE
            // draws nothing, since blast returns for it.
            default -> blast(level, caster, at, e, damage, 2.0F, null);
        }
    }

    // --- elemental slash pose, through the optional animation mod ----------------------------

    private static final AtomicBoolean SLASH_WARNED = new AtomicBoolean();
    /**
     * Null until the lookup succeeds, and reset to null after any failed call.
     */
    private static MethodHandle slashBegin;
    /**
     * Set on the first call, before the mod check, so a missing mod or failed lookup is never
     * retried.
     */
    private static boolean slashLooked;

    /**
     * Passes the element's wake key to the handle-based overload.
     */
    public static void slashLook(LivingEntity caster, Element e, int ticks) {
        slashLook(caster, e.wakeKey(), ticks);
    }

    /**
     * Starts the elemental slash pose on the server. The handle is looked up once; any
     * failure disables further calls.
     */
    public static void slashLook(LivingEntity caster, String wakeKey, int ticks) {
        // The pose is only started from the server side; client calls and a null caster return at
        // once.
        if (caster == null || caster.level().isClientSide) return;
        if (!slashLooked) {
            slashLooked = true;
            if (!ModList.get().isLoaded("er_animations")) return;
            try {
                // Finds a public static begin(LivingEntity, String, int) returning void.
                // Class.forName with false loads the class without running its static initializer.
                slashBegin = MethodHandles.publicLookup()
                        .findStatic(Class.forName("com.er.combat.ElementalSlash", false,
                                        ElementalArts.class.getClassLoader()), "begin",
                                MethodType.methodType(void.class, LivingEntity.class, String.class, int.class));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
                slashBegin = null;
                if (SLASH_WARNED.compareAndSet(false, true)) {
                    BKWeaponArts.LOGGER.error("[morph] could not reach Armaments' elemental slash", ex);
                }
            }
        }
        // Reached with null when the mod is absent, the lookup failed or an earlier call failed.
        if (slashBegin == null) return;
        try {
            // invokeExact needs the exact static types LivingEntity, String and int with no
            // result. A changed call site would throw WrongMethodTypeException, which the catch
            // below turns into disabling the handle.
            slashBegin.invokeExact(caster, wakeKey, ticks);
        } catch (Throwable ex) {
            // JVM errors and thread death are rethrown rather than swallowed.
            if (ex instanceof VirtualMachineError fatal) throw fatal;
            if (ex instanceof ThreadDeath death) throw death;
            // After one failure the pose is skipped for the rest of the run; the warn flag is
            // shared with lookup failures, so at most one of the two logs.
            slashBegin = null;
            if (SLASH_WARNED.compareAndSet(false, true)) {
                BKWeaponArts.LOGGER.error("[morph] Armaments' elemental slash failed; further calls disabled", ex);
            }
        }
    }
}
