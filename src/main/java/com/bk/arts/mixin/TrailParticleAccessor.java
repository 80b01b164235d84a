/*
 * Mixin accessor interface that lets other code read three private fields of Epic Fight's trail
 * particle: its trail settings, the entity patch that owns it, and its list of edges. Callers cast
 * a particle to this interface.
 */
package com.bk.arts.mixin;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.particle.AbstractTrailParticle;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

/**
 * Exposes the private fields of Epic Fight's weapon trail particle.
 */
@Mixin(AbstractTrailParticle.class)
public interface TrailParticleAccessor {
    @Accessor(value = "trailInfo", remap = false)
    TrailInfo bks_weapon_arts$trailInfo();

    @Accessor(value = "owner", remap = false)
    EntityPatch<?> bks_weapon_arts$owner();

    @Accessor(value = "trailEdges", remap = false)
    List<AbstractTrailParticle.TrailEdge> bks_weapon_arts$trailEdges();
}
