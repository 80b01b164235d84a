/*
 * Applies per-contact stats from `LegacyCombatProfiles` to legacy attack animations and exposes
 * them to an optional Epic Fight addon API. `apply` stamps a damage multiplier on each attack
 * phase after checking that phase count and timing match the profile. `register` reflectively
 * installs poise and stance multiplier providers, a stagger-reaction provider and an exact-window
 * protection provider under one key, and a failed lookup disables only its own group. Every
 * provider, together with `hyperArmor` and `stampGuard`, resolves the entity's state through
 * `active`, which maps the real clip's registry name to a profile plus an elapsed time on that
 * clip's timeline.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.LegacyCombatProfiles;
import com.bk.arts.art.VortexStats;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Per-contact damage, poise and stance values, armor windows and stagger reactions for legacy animations. */
public final class LegacyCombatStats {
    /**
     * Guards against repeated `register` calls.
     */
    private static boolean registered;
    private static boolean outgoingDisabled;
    private static boolean protectionDisabled;
    /**
     * Once set, `active` returns null for every entity, so each consumer falls back to its neutral
     * value.
     */
    private static boolean resolutionDisabled;
    private static Constructor<?> bonusConstructor;

    private LegacyCombatStats() { }

    /** Applies exact health multipliers to every authored contact window. */
    public static void apply(AttackAnimation animation, String id) {
        var profile = LegacyCombatProfiles.byId(id);
        // The profile must list exactly one contact per attack phase, in phase order; anything
        // else throws.
        if (profile == null || animation.phases.length != profile.contacts().size()) {
            throw new IllegalArgumentException("Legacy source-contact mismatch: " + id);
        }
        for (int i = 0; i < animation.phases.length; i++) {
            AttackAnimation.Phase phase = animation.phases[i];
            var contact = profile.contacts().get(i);
            // Phase pre-delay must equal the contact's open time and phase contact must equal its
            // close time, within 0.0001 seconds.
            if (Math.abs(phase.preDelay - contact.open()) > 0.0001
                    || Math.abs(phase.contact - contact.close()) > 0.0001) {
                throw new IllegalArgumentException("Legacy timing changed before stat application: " + id);
            }
            // Health damage is scaled by the contact's `health` value through a multiplier
            // modifier.
            phase.addProperty(AnimationProperty.AttackPhaseProperty.DAMAGE_MODIFIER,
                    ValueModifier.multiplier((float) contact.health()));
        }
    }

    public static void register() {
        if (registered) return;
        // Set before any lookup, so failed registrations are not retried.
        registered = true;
        ClassLoader loader = LegacyCombatStats.class.getClassLoader();
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "legacy_source_stats");
        try {
            Method poise = Class.forName("com.epicfightaddon.api.PoiseAttackMultipliers", false, loader)
                    .getMethod("registerContext", ResourceLocation.class, BiFunction.class);
            Method stance = Class.forName("com.epicfightaddon.api.StanceAttackMultipliers", false, loader)
                    .getMethod("registerContext", ResourceLocation.class, BiFunction.class);
            BiFunction<LivingEntity, DynamicAnimation, Double> poiseProvider =
                    (e, a) -> outgoing(e, a, true);
            BiFunction<LivingEntity, DynamicAnimation, Double> stanceProvider =
                    (e, a) -> outgoing(e, a, false);
            poise.invoke(null, key, poiseProvider);
            stance.invoke(null, key, stanceProvider);
            // Reactions are registered only after both multiplier providers succeed; their own
            // failure is only logged.
            registerReactions(loader, key);
        } catch (ReflectiveOperationException | LinkageError failure) {
            outgoingDisabled = true;
            BKWeaponArts.LOGGER.warn("Legacy source outgoing-poise API unavailable; normal weapon values retained", failure);
        }

        try {
            Class<?> api = Class.forName("com.epicfightaddon.api.AnimationPoiseBonuses", false, loader);
            Method exact = api.getMethod("registerExactContext", ResourceLocation.class, Function.class);
            // Presence check only; a missing `exactContexts` method disables protection before a
            // provider is registered.
            api.getMethod("exactContexts", LivingEntity.class);
            bonusConstructor = Class.forName("com.epicfightaddon.api.AnimationPoiseBonuses$Bonus", false, loader)
                    .getConstructor(double.class, boolean.class);
            Function<LivingEntity, Object> provider = LegacyCombatStats::protection;
            exact.invoke(null, key, provider);
        } catch (ReflectiveOperationException | LinkageError failure) {
            protectionDisabled = true;
            BKWeaponArts.LOGGER.warn("Legacy source armor needs exact-window API; no whole-animation fallback", failure);
        }
    }

    /**
     * Resolved state: the matching profile, the elapsed seconds on the real clip's timeline, and
     * the real clip itself.
     */
    private record Active(LegacyCombatProfiles.Profile profile, double seconds, DynamicAnimation animation) { }

    private static Active active(LivingEntityPatch<?> patch) {
        if (resolutionDisabled || patch == null) return null;
        try {
            if (patch.getAnimator() == null) return null;
            AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
            if (player == null || player.isEmpty() || player.isEnd()) return null;
            var accessor = player.getRealAnimation();
            if (accessor == null || accessor.get() == null || accessor.get().getRegistryName() == null) return null;
            var profile = LegacyCombatProfiles.byAnimation(accessor.get().getRegistryName().toString());
            double seconds = player.getElapsedTime();
            // Link time maps onto the next clip's timeline. For example, next start 0.3, link
            // total 0.2 and elapsed 0.05 give 0.3 - 0.15 = 0.15.
            if (player.getAnimation().get() instanceof LinkAnimation link)
                seconds = link.getNextStartTime()
                        - Math.max(0.0F, link.getTotalTime() - player.getElapsedTime());
            // A clip without a profile resolves to null, the same as no animation.
            return profile == null ? null : new Active(profile, seconds, accessor.get());
        } catch (RuntimeException | LinkageError failure) {
            resolutionDisabled = true;
            BKWeaponArts.LOGGER.warn("Legacy source stat resolution disabled", failure);
            return null;
        }
    }

    /**
     * True only while the profile reports armor at the resolved time.
     */
    public static boolean hyperArmor(LivingEntityPatch<?> patch) {
        var active = active(patch);
        return active != null && active.profile().armored(active.seconds());
    }

    private static Double outgoing(LivingEntity entity, DynamicAnimation animation, boolean poise) {
        // 1.0 is the neutral multiplier returned whenever no legacy value applies.
        if (outgoingDisabled || entity == null || animation == null) return 1.0;
        try {
            var current = active(EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class));
            // The animation being scored must be the very object currently playing as the real
            // clip; a link or other clip gets 1.0.
            if (current == null || animation.getRealAnimation() == null
                    || current.animation() != animation.getRealAnimation().get()) return 1.0;
            var contact = current.profile().contact(current.seconds());
            if (contact == null) return 1.0;
            // Inside any contact window of `vortex_attack`, the multiplier comes from
            // `VortexStats.bladeStance` instead of the contact's values.
            if (current.profile().id().equals("vortex_attack")) return VortexStats.bladeStance(entity);
            // With no flat stance, the contact's own fixed multiplier is returned for both poise
            // and stance.
            if (contact.flatStance() == 0.0) return contact.outgoingPoiseStance();
            double stance = attribute(entity, "stance_damage");
            double base = poise ? attribute(entity, "poise_damage") : stance;
            // The negated comparison also rejects NaN, and a missing attribute reads as 0.0, so
            // either case returns 1.0.
            if (!(stance > 0.0) || !(base > 0.0)) return 1.0;
            // The multiplier is chosen so that base times it gives the contact's stance value
            // (times 10 for poise). For example, with a stance value of 12 and poise_damage 4,
            // poise gets 12*10/4 = 30; with stance_damage 6, stance gets 12/6 = 2.
            return contact.stance(stance) * (poise ? 10.0 : 1.0) / base;
        } catch (RuntimeException | LinkageError failure) {
            outgoingDisabled = true;
            BKWeaponArts.LOGGER.warn("Legacy source outgoing stats disabled", failure);
            return 1.0;
        }
    }

    private static double attribute(LivingEntity entity, String path) {
        // Attributes are read by path in the `epicfight_poise` namespace; an unregistered
        // attribute or an absent instance yields 0.0.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("epicfight_poise", path);
        Holder.Reference<Attribute> attribute = BuiltInRegistries.ATTRIBUTE
                .getHolder(ResourceKey.create(Registries.ATTRIBUTE, id)).orElse(null);
        AttributeInstance instance = attribute == null ? null : entity.getAttribute(attribute);
        return instance == null ? 0.0 : instance.getValue();
    }

    /**
     * True only during an armored window of the `stomp_brace` profile.
     */
    public static boolean stampGuard(LivingEntity entity) {
        var current = active(EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class));
        return current != null && current.profile().id().equals("stomp_brace")
                && current.profile().armored(current.seconds());
    }

    private static void registerReactions(ClassLoader loader, ResourceLocation key) {
        try {
            Method register = Class.forName("com.epicfightaddon.api.StaggerReactions", false, loader)
                    .getMethod("registerMeleeContext", ResourceLocation.class, BiFunction.class);
            BiFunction<LivingEntity, StaticAnimation, String> provider = (entity, animation) -> {
                var current = active(EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class));
                // Null leaves the authored reaction in place; an override applies only inside a
                // contact window of the exact clip being reacted to.
                if (current == null || current.animation() != animation
                        || current.profile().contact(current.seconds()) == null) return null;
                String id = current.profile().id();
                if (!id.startsWith("carian_piercer_attack_")) return null;
                // Ids ending in `_3` get `blowaway`, and every other `carian_piercer_attack_` id
                // gets `long`.
                return id.endsWith("_3") ? "blowaway" : "long";
            };
            register.invoke(null, key, provider);
        } catch (ReflectiveOperationException | LinkageError failure) {
            BKWeaponArts.LOGGER.warn("Legacy source reaction API unavailable; authored stun types retained", failure);
        }
    }

    /**
     * Client-side entities get no protection bonus.
     */
    private static Object protection(LivingEntity entity) {
        if (protectionDisabled || entity == null || entity.level().isClientSide) return null;
        try {
            LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
            // Builds the `Bonus` with zero extra poise and the hyper-armor flag set, in the same
            // argument order that `ArtPerformerProtection` fills from `extraPoise` and
            // `customHyperArmor`.
            return hyperArmor(patch) ? bonusConstructor.newInstance(0.0, true) : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            // Any failure disables protection for all entities from then on.
            protectionDisabled = true;
            BKWeaponArts.LOGGER.warn("Legacy source protection disabled", failure);
            return null;
        }
    }
}
