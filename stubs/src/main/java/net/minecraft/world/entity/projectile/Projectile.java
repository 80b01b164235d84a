// Stand-in for Minecraft: an entity fired by an owner.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    @Nullable
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
    }

    @Nullable
    public Entity getOwner() {
        return cachedOwner != null && !cachedOwner.isRemoved() ? cachedOwner : null;
    }

    // May hit living, pickable entities other than its owner.
    protected boolean canHitEntity(Entity target) {
        return !target.isSpectator() && target.isAlive() && target.isPickable() && target != getOwner();
    }
}
