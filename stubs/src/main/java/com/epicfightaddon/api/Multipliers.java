// Stand-in for the Epic Fight Poise addon: the shared product of fixed and context multipliers.
package com.epicfightaddon.api;

import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.types.DynamicAnimation;

final class Multipliers {
    private Multipliers() {
    }

    static double of(Map<ResourceLocation, Double> fixed, Map<ResourceLocation, BiFunction<LivingEntity, DynamicAnimation, Double>> contexts,
                     LivingEntity attacker, DynamicAnimation animation) {
        double result = 1.0D;
        ResourceLocation id = animation == null ? null : animation.getRegistryName();
        if (id != null) result *= fixed.getOrDefault(id, 1.0D);
        for (BiFunction<LivingEntity, DynamicAnimation, Double> context : contexts.values()) {
            Double value = context.apply(attacker, animation);
            if (value != null && Double.isFinite(value)) result *= value;
        }
        return result;
    }
}
