// Stand-in for Minecraft: an AI-driven living entity.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final Sensing sensing = new Sensing(this);

    /**
     * No goals, navigation or look control are set up, unlike the game's Mob.
     */
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public Sensing getSensing() {
        return sensing;
    }
}
