package com.bk.arts.vfx;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.vfx.effect.EffectCombatProfile;
import com.epicfightaddon.api.ExternalHitPoise;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Bridge from the arts' effect hits into Poise & Stance (epicfight_poise) through its ExternalHitPoise
 * API. The API is probed reflectively; a missing or incompatible API disables the bridge with a warning
 * instead of a crash.
 */
public final class VfxPoise {
    private static final String POISE_MOD_ID = "epicfight_poise";

    /** Cached result of the API probe; set to false if the API fails at link time. */
    private static volatile Boolean apiPresent;

    /** null until probed; true once ExternalHitPoise.fixed(...) resolves. */
    private static volatile Boolean fixedApiPresent;

    private VfxPoise() {}

    /**
     * Whether Poise & Stance is loaded and exposes the ExternalHitPoise API; probed once and cached.
     * The probe goes through {@link Class#forName} so this class never links the API directly.
     */
    public static boolean isLoaded() {
        Boolean probed = apiPresent;
        if (probed == null) {
            probed = probe();
            apiPresent = probed;
        }
        return probed;
    }

    private static boolean probe() {
        // The mod-id check comes first, so no class load is attempted when Poise & Stance is
        // absent.
        if (!ModList.get().isLoaded(POISE_MOD_ID)) return false;
        try {
            // initialize=false loads the class without running its static initializers.
            Class.forName("com.epicfightaddon.api.ExternalHitPoise", false,
                    VfxPoise.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            BKWeaponArts.LOGGER.warn("Poise & Stance is installed but has no ExternalHitPoise API "
                    + "— the arts' effects will deal damage but no poise or stance. Update it to "
                    + "3.3.0 or newer.");
            return false;
        }
    }

    /**
     * The effect's damage relative to the attacker's attack damage, clamped to
     * [EFFECT_SHARE_FLOOR, EFFECT_SHARE_CEILING]; the floor when there is no usable damage or weapon value.
     */
    public static final double EFFECT_SHARE_FLOOR = 0.75D;
    public static final double EFFECT_SHARE_CEILING = 2.0D;

    public static double effectShare(LivingEntity attacker, float damage) {
        // When the damage is zero or negative, the share is the floor rather than zero.
        if (attacker == null || damage <= 0.0F) return EFFECT_SHARE_FLOOR;
        AttributeInstance attack = attacker.getAttribute(Attributes.ATTACK_DAMAGE);
        double weapon = attack == null ? 0.0D : attack.getValue();
        // This also avoids dividing by a near-zero or negative attack value.
        if (weapon <= 1.0e-4D) return EFFECT_SHARE_FLOOR;
        // Damage 12 with weapon 8 gives 1.5. Damage 4 gives 0.5, raised to 0.75. Damage 30 gives
        // 3.75, capped at 2.0.
        return Math.max(EFFECT_SHARE_FLOOR, Math.min(EFFECT_SHARE_CEILING, damage / weapon));
    }

    /**
     * An effect impact on the target's poise and stance, scaled by {@link #effectShare}. A staged
     * source profile takes the hit instead when one is present.
     */
    public static void effectHit(LivingEntity target, LivingEntity attacker, float damage) {
        if (!isLoaded() || target == null || attacker == null || damage <= 0.0F) return;
        // A profile token takes over the whole hit, so the share is not applied on top.
        if (sourceProfileHit(target, attacker, null, attacker.position())) return;
        double share = effectShare(attacker, damage);
        StaggerContext.stage(target, attacker, null, attacker.position());
        // The same share scales both poise and stance.
        Bridge.externalHit(target, attacker, share, share);
    }

    /** {@link #effectHit} with an explicit reaction and origin. */
    public static void effectHit(LivingEntity target, LivingEntity attacker, float damage, String reaction, Vec3 origin) {
        if (!isLoaded() || target == null || attacker == null || damage <= 0.0F) return;
        if (sourceProfileHit(target, attacker, reaction, origin)) return;
        StaggerContext.stage(target, attacker, reaction, origin);
        double share = effectShare(attacker, damage);
        Bridge.externalHit(target, attacker, share, share);
    }

    /** A weapon-scaled hit with explicit poise and stance multipliers. */
    public static void externalHit(LivingEntity target, LivingEntity attacker, double poiseMultiplier,
            double stanceMultiplier) {
        if (!isLoaded()) return;
        StaggerContext.stage(target, attacker, null, attacker.position());
        Bridge.externalHit(target, attacker, poiseMultiplier, stanceMultiplier);
    }

    /** A hit with fixed poise and stance amounts; a "long" reaction requests a long stagger. */
    public static void fixedHit(LivingEntity target, LivingEntity attacker, double poise, double stance,
            String reaction, net.minecraft.world.phys.Vec3 from) {
        if (target == null || attacker == null || target.level().isClientSide) return;
        // NaN, infinite or negative amounts are dropped before any probe or staging happens.
        if (!Double.isFinite(poise) || !Double.isFinite(stance) || poise < 0 || stance < 0) return;
        if (!isLoaded()) return;
        // Probe the fixed overload once before the first call.
        if (fixedApiPresent == null) {
            try {
                // getMethod needs the exact parameter types, so a signature change fails here
                // rather than at the call.
                Class.forName("com.epicfightaddon.api.ExternalHitPoise", false,
                        VfxPoise.class.getClassLoader()).getMethod("fixed",
                        net.minecraft.world.entity.LivingEntity.class,
                        net.minecraft.world.entity.LivingEntity.class,
                        double.class, double.class, boolean.class,
                        net.minecraft.world.phys.Vec3.class);
                fixedApiPresent = true;
            } catch (ReflectiveOperationException | LinkageError error) {
                fixedApiPresent = false;
                BKWeaponArts.LOGGER.warn("Poise fixed-hit API unavailable; source-profile hits "
                        + "cannot affect poise/stance", error);
            }
        }
        // Boolean.TRUE.equals also treats a still-null flag as absent.
        if (!Boolean.TRUE.equals(fixedApiPresent)) return;
        StaggerContext.stage(target, attacker, reaction, from);
        // Only the exact string "long" requests a long stagger; null or any other reaction gives a
        // normal one.
        Bridge.fixedHit(target, attacker, poise, stance, "long".equals(reaction), from);
    }

    /**
     * Routes the hit through the given token, or the one staged for the attacker, when it names a
     * source profile. Returns true when the token was a profile token, even if it resolved to none.
     */
    private static boolean sourceProfileHit(LivingEntity target, LivingEntity attacker, String captured, Vec3 from) {
        // An explicit reaction wins; only when it is null is the attacker's staged token read.
        String value = captured == null ? StaggerContext.capture(attacker) : captured;
        if (!EffectCombatProfile.isToken(value)) return false;
        EffectCombatProfile profile = EffectCombatProfile.fromToken(value);
        if (profile != null) profile.hit(target, attacker, from);
        // This returns true even when the profile resolves to null, so the caller skips the plain
        // hit.
        return true;
    }

    /**
     * The only place that references the ExternalHitPoise API directly; it is loaded only after the
     * probe succeeded, and a link failure disables the matching path with one warning.
     */
    private static final class Bridge {
        static void fixedHit(LivingEntity target, LivingEntity attacker, double poise, double stance,
                boolean longStagger, net.minecraft.world.phys.Vec3 from) {
            try {
                ExternalHitPoise.fixed(
                        target, attacker, poise, stance, longStagger, from);
            } catch (LinkageError error) {
                // This disables only the fixed path; weapon-scaled hits keep working.
                fixedApiPresent = false;
                BKWeaponArts.LOGGER.warn("Poise fixed-hit API changed; source-profile bridge disabled for this session", error);
            }
        }

        static void externalHit(LivingEntity target, LivingEntity attacker, double poiseMultiplier,
                double stanceMultiplier) {
            try {
                ExternalHitPoise.weaponScaled(target, attacker, poiseMultiplier, stanceMultiplier);
            } catch (LinkageError e) {
                // Clearing apiPresent makes isLoaded() false, which also shuts off fixedHit and
                // every effectHit for the session.
                apiPresent = Boolean.FALSE;
                BKWeaponArts.LOGGER.warn("Poise & Stance rejected an effect hit ({}) — disabling poise "
                        + "from arts for this session. Update it to 3.3.0 or newer.", e.toString());
            }
        }
    }
}
