package com.bk.arts.mana;

import net.minecraft.world.entity.LivingEntity;

/** Records the game tick of an entity's last weapon art in its persistent data. */
public final class SkillSignal {
    public static final String KEY = "bks_weapon_arts:skill_tick";

    private SkillSignal() {
    }

    public static void mark(LivingEntity entity) {
        // Overwrites any earlier mark.
        entity.getPersistentData().putLong(KEY, entity.level().getGameTime());
    }

    /** Removes the mark. */
    public static void clear(LivingEntity entity) {
        entity.getPersistentData().remove(KEY);
    }

    /** Game ticks since the last mark, or MAX when there is none or it lies in the future. */
    public static long ticksSince(LivingEntity entity) {
        if (!entity.getPersistentData().contains(KEY)) {
            return Long.MAX_VALUE;
        }
        long since = entity.level().getGameTime() - entity.getPersistentData().getLong(KEY);
        // A mark ahead of the level's clock counts as no mark.
        return since < 0 ? Long.MAX_VALUE : since;
    }

    public static boolean withinSkill(LivingEntity entity, long windowTicks) {
        // For example, a mark at tick 100 read at tick 105 is within a window of 5. A missing mark
        // is within no window below the long maximum.
        return ticksSince(entity) <= windowTicks;
    }
}
