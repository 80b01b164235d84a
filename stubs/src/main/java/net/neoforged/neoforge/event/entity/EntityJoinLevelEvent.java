// Stand-in for NeoForge: EntityJoinLevelEvent, only what the mod calls.
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent {
}
