// Stand-in for NeoForge: EntityAttributeModificationEvent, only what the mod calls.
package net.neoforged.neoforge.event.entity;

public class EntityAttributeModificationEvent {
}
