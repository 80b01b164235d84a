// Stand-in for the Epic Fight Poise addon: PoiseAttackMultipliers, what scales the poise damage of an attack animation.
package com.epicfightaddon.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.types.DynamicAnimation;

public final class PoiseAttackMultipliers {
    private static final Map<ResourceLocation, Double> MULTIPLIERS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, BiFunction<LivingEntity, DynamicAnimation, Double>> CONTEXTS = new LinkedHashMap<>();

    private PoiseAttackMultipliers() {
    }

    /** A fixed multiplier for the animation with this id. */
    public static void registerMultiplier(ResourceLocation animation, double multiplier) {
        MULTIPLIERS.put(animation, multiplier);
    }

    /** A provider asked on every hit; null or a non-finite answer counts as 1. */
    public static void registerContext(ResourceLocation key, BiFunction<LivingEntity, DynamicAnimation, Double> provider) {
        CONTEXTS.put(key, provider);
    }

    /** The animation's fixed multiplier times every context's answer. */
    public static double multiplier(LivingEntity attacker, DynamicAnimation animation) {
        return Multipliers.of(MULTIPLIERS, CONTEXTS, attacker, animation);
    }
}
