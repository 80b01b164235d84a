// Stand-in for the Epic Fight Poise addon: ExternalHitPoise, applies poise and stance damage of a hit and keeps it per target.
package com.epicfightaddon.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;

public final class ExternalHitPoise {
    /** One applied hit: the damage after the target's bonuses, and whether it staggers (hyper armor stops that). */
    public record Hit(LivingEntity target, LivingEntity attacker, double poise, double stance, boolean longStagger,
                      boolean staggered, Vec3 from) {
    }

    private static final List<Hit> HITS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<LivingEntity, double[]> DAMAGE = Collections.synchronizedMap(new WeakHashMap<>());

    private ExternalHitPoise() {
    }

    /** Poise and stance from the attacker's attack damage times the multipliers. */
    public static void weaponScaled(LivingEntity target, LivingEntity attacker, double poiseMultiplier, double stanceMultiplier) {
        double base = attackDamage(attacker);
        apply(target, attacker, base * poiseMultiplier, base * stanceMultiplier, false, attacker == null ? null : attacker.position());
    }

    public static void fixed(LivingEntity target, LivingEntity attacker, double poise, double stance, boolean longStagger, Vec3 from) {
        apply(target, attacker, poise, stance, longStagger, from);
    }

    /** An Epic Fight melee hit: the registered multipliers and reactions for the attacker's animation. */
    public static void melee(LivingEntity target, LivingEntity attacker, StaticAnimation animation) {
        double base = attackDamage(attacker);
        String reaction = StaggerReactions.reaction(attacker, animation);
        apply(target, attacker, base * PoiseAttackMultipliers.multiplier(attacker, animation),
                base * StanceAttackMultipliers.multiplier(attacker, animation),
                reaction != null && !"short".equals(reaction) && !"none".equals(reaction), attacker.position());
    }

    private static double attackDamage(LivingEntity attacker) {
        AttributeInstance attack = attacker == null ? null : attacker.getAttribute(Attributes.ATTACK_DAMAGE);
        return attack == null ? 0.0D : attack.getValue();
    }

    private static void apply(LivingEntity target, LivingEntity attacker, double poise, double stance, boolean longStagger, Vec3 from) {
        if (target == null) return;
        double extra = 0.0D;
        boolean armored = false;
        for (AnimationPoiseBonuses.Bonus bonus : AnimationPoiseBonuses.exactContexts(target)) {
            extra += bonus.extraPoise();
            armored |= bonus.hyperArmor();
        }
        double dealt = Math.max(0.0D, poise - extra);
        double[] total = DAMAGE.computeIfAbsent(target, t -> new double[2]);
        total[0] += dealt;
        total[1] += stance;
        HITS.add(new Hit(target, attacker, dealt, stance, longStagger && !armored, !armored && dealt > 0.0D, from));
    }

    public static List<Hit> hits() {
        return List.copyOf(HITS);
    }

    public static double poiseDamage(LivingEntity target) {
        double[] total = DAMAGE.get(target);
        return total == null ? 0.0D : total[0];
    }

    public static double stanceDamage(LivingEntity target) {
        double[] total = DAMAGE.get(target);
        return total == null ? 0.0D : total[1];
    }
}
