// Stand-in for the Epic Fight Poise addon: AnimationPoiseBonuses, extra poise and hyper armor an entity has right now.
package com.epicfightaddon.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class AnimationPoiseBonuses {
    public record Bonus(double extraPoise, boolean hyperArmor) {
    }

    private static final Map<ResourceLocation, Function<LivingEntity, ?>> EXACT_CONTEXTS = new LinkedHashMap<>();

    private AnimationPoiseBonuses() {
    }

    /** A provider answering a Bonus (or null) for the entity at the moment it is hit. */
    public static void registerExactContext(ResourceLocation key, Function<LivingEntity, ?> provider) {
        EXACT_CONTEXTS.put(key, provider);
    }

    public static List<Bonus> exactContexts(LivingEntity entity) {
        List<Bonus> bonuses = new ArrayList<>();
        for (Function<LivingEntity, ?> context : EXACT_CONTEXTS.values()) {
            if (context.apply(entity) instanceof Bonus bonus) bonuses.add(bonus);
        }
        return bonuses;
    }
}
