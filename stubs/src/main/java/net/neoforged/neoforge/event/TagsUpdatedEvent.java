// Stand-in for NeoForge: TagsUpdatedEvent, only what the mod calls.
package net.neoforged.neoforge.event;

public class TagsUpdatedEvent {
}
