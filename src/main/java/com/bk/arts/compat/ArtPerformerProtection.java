/*
 * Supplies a poise bonus to an optional Poise API while an entity's current animation sits inside
 * a window of a bundled performer profile. `register` looks up `AnimationPoiseBonuses` by
 * reflection and registers `bonus` as an exact-context provider under the `performer_poise` key.
 * The provider resolves the window through `active` and wraps the profile's `extraPoise` and
 * `customHyperArmor` in the API's `Bonus` type through the cached constructor. Any failure on
 * these paths calls `disable`, which logs once, drops the constructor and makes `active` and
 * `bonus` return null from then on.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.PerformerPoiseProfiles;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Exact-window poise bonus for performer animations, bridged to the Poise API by reflection. */
public final class ArtPerformerProtection {
    /**
     * Holder class, so the bundled profiles are loaded only when `active` first reads `VALUE`.
     */
    private static final class Profiles {
        static final PerformerPoiseProfiles VALUE = PerformerPoiseProfiles.bundled();
    }
    private static boolean registered;
    private static boolean disabled;
    private static Constructor<?> constructor;

    private ArtPerformerProtection() { }

    /** Registers the exact provider once, if the addon's API class is present. */
    public static void register() {
        if (registered) return;
        // Set before the lookup, so a failed registration is never retried.
        registered = true;
        try {
            ClassLoader loader = ArtPerformerProtection.class.getClassLoader();
            Class<?> api = Class.forName("com.epicfightaddon.api.AnimationPoiseBonuses", false, loader);
            Class<?> bonus = Class.forName("com.epicfightaddon.api.AnimationPoiseBonuses$Bonus", false, loader);
            Method method = api.getMethod("registerExactContext", ResourceLocation.class, Function.class);
            // The result is unused; a missing `exactContexts` method throws here and disables the
            // feature before anything is registered.
            api.getMethod("exactContexts", LivingEntity.class);
            // Cached before the provider is registered, because `bonus` needs it as soon as the
            // API starts calling.
            constructor = bonus.getConstructor(double.class, boolean.class);
            Function<LivingEntity, Object> provider = ArtPerformerProtection::bonus;
            method.invoke(null, ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "performer_poise"), provider);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
        }
    }

    /** Exact active-window profile, or {@code null} outside that window. */
    public static PerformerPoiseProfiles.Bonus active(LivingEntityPatch<?> patch) {
        if (disabled || patch == null) return null;
        try {
            if (patch.getAnimator() == null) return null;
            AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
            if (player == null || player.isEmpty() || player.isEnd()) return null;
            yesman.epicfight.api.asset.AssetAccessor<? extends StaticAnimation> accessor = player.getRealAnimation();
            if (accessor == null || accessor.get() == null) return null;
            StaticAnimation animation = accessor.get();
            ResourceLocation name = animation.getRegistryName();
            if (name == null) return null;
            // During a link (transition) animation, time is mapped onto the next clip's timeline.
            // For example, with next start 0.3, link total 0.2 and elapsed 0.15, the result is 0.3
            // - 0.05 = 0.25, which reaches 0.3 as the link ends.
            double seconds = player.getElapsedTime();
            if (player.getAnimation().get() instanceof LinkAnimation link)
                seconds = link.getNextStartTime()
                        - Math.max(0.0F, link.getTotalTime() - player.getElapsedTime());
            // Uses the real clip's name and total time even while a link is playing.
            return Profiles.VALUE.active(name.toString(), seconds, animation.getTotalTime(),
                    animation instanceof AttackAnimation, true);
        } catch (RuntimeException | LinkageError failure) {
            disable(failure);
            return null;
        }
    }

    private static Object bonus(LivingEntity entity) {
        // Client-side entities get no bonus; only the server side produces one.
        if (disabled || entity == null || entity.level().isClientSide) return null;
        try {
            PerformerPoiseProfiles.Bonus active = active(EpicFightCapabilities.getEntityPatch(entity,
                    LivingEntityPatch.class));
            // Outside a window the provider returns null instead of a zero bonus.
            return active == null ? null : constructor.newInstance(
                    active.extraPoise(), active.customHyperArmor());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
            return null;
        }
    }

    private static void disable(Throwable failure) {
        // Logs only on the first failure; later calls just keep the flags cleared.
        if (!disabled) BKWeaponArts.LOGGER.warn("Weapon-art performer protection requires the exact-window Poise API; no lingering potion fallback", failure);
        disabled = true;
        constructor = null;
    }
}
