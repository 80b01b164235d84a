package com.bk.arts.vfx;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Carries the stagger reaction of a cast to its delayed hits. The value is a reaction name
 * ({@code none, minimum, short, medium, long, push, weakpoint, knockdown, blowaway, breath,
 * launch, slam}) or an {@code effect_profile_v1;...} token; the empty string means none.
 *
 * <p>{@link #with} sets it on the running thread around a body, {@link #capture} reads it when
 * an effect is queued, and the effect re-enters it with {@link #with} when it later hits.
 */
public final class StaggerContext {

    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();

    /** Key of the last staged hit in the target's persistent data. */
    private static final String STAGED = "bks_weapon_arts:stagger";

    private StaggerContext() {}

    /** The reaction in force for the caster's effects right now; never null, "" when none. */
    public static String capture(LivingEntity caster) {
        String reaction = CURRENT.get();
        return reaction == null ? "" : reaction;
    }

    /**
     * Runs {@code body} with {@code reaction} in force, restoring the previous one afterwards.
     * A null or empty reaction runs the body with none.
     */
    public static <T> T with(String reaction, Supplier<T> body) {
        String previous = CURRENT.get();
        if (reaction == null || reaction.isEmpty()) CURRENT.remove();
        else CURRENT.set(reaction);
        try {
            return body.get();
        } finally {
            if (previous == null) CURRENT.remove();
            else CURRENT.set(previous);
        }
    }

    /**
     * Records the reaction and its origin for one target and attacker just before the hit is
     * handed to Poise &amp; Stance. A null reaction stages the one in force.
     */
    public static void stage(LivingEntity target, LivingEntity attacker, String reaction, Vec3 origin) {
        if (target == null || attacker == null) return;
        CompoundTag staged = new CompoundTag();
        staged.putString("reaction", reaction == null ? capture(attacker) : reaction);
        staged.putString("attacker", attacker.getUUID().toString());
        Vec3 from = origin == null ? attacker.position() : origin;
        staged.putFloat("x", (float) from.x);
        staged.putFloat("y", (float) from.y);
        staged.putFloat("z", (float) from.z);
        staged.putLong("time", target.level().getGameTime());
        target.getPersistentData().put(STAGED, staged);
    }
}
