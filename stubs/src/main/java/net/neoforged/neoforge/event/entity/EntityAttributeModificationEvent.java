// Stand-in for NeoForge: mod-bus event that gives existing entity types more attributes.
package net.neoforged.neoforge.event.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    /** Gives every entity of the type the attribute at its default value. */
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        type.withAttribute(attribute, attribute.value().getDefaultValue());
    }
}
