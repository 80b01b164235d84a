// Stand-in for Minecraft: EntityModel, the vanilla model of an entity (only its type is used).
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
}
