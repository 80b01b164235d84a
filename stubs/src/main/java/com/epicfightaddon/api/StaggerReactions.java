// Stand-in for the Epic Fight Poise addon: StaggerReactions, the reaction a melee hit asks for ("long", "blowaway", ...).
package com.epicfightaddon.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.types.StaticAnimation;

public final class StaggerReactions {
    private static final Map<ResourceLocation, BiFunction<LivingEntity, StaticAnimation, String>> MELEE_CONTEXTS = new LinkedHashMap<>();

    private StaggerReactions() {
    }

    public static void registerMeleeContext(ResourceLocation key, BiFunction<LivingEntity, StaticAnimation, String> provider) {
        MELEE_CONTEXTS.put(key, provider);
    }

    /** The first reaction a context names for the attacker's animation, or null. */
    public static String reaction(LivingEntity attacker, StaticAnimation animation) {
        for (BiFunction<LivingEntity, StaticAnimation, String> context : MELEE_CONTEXTS.values()) {
            String reaction = context.apply(attacker, animation);
            if (reaction != null) return reaction;
        }
        return null;
    }
}
