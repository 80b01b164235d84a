// Stand-in for the Epic Fight Poise addon: StanceAttackMultipliers, what scales the stance damage of an attack animation.
package com.epicfightaddon.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.types.DynamicAnimation;

public final class StanceAttackMultipliers {
    private static final Map<ResourceLocation, Double> MULTIPLIERS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, BiFunction<LivingEntity, DynamicAnimation, Double>> CONTEXTS = new LinkedHashMap<>();

    private StanceAttackMultipliers() {
    }

    public static void registerMultiplier(ResourceLocation animation, double multiplier) {
        MULTIPLIERS.put(animation, multiplier);
    }

    public static void registerContext(ResourceLocation key, BiFunction<LivingEntity, DynamicAnimation, Double> provider) {
        CONTEXTS.put(key, provider);
    }

    public static double multiplier(LivingEntity attacker, DynamicAnimation animation) {
        return Multipliers.of(MULTIPLIERS, CONTEXTS, attacker, animation);
    }
}
