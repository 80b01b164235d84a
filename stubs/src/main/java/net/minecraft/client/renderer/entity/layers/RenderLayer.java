// Stand-in for Minecraft: RenderLayer, a vanilla layer drawn over an entity model (only its type is used).
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
}
