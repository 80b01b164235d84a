// Stand-in for NeoForge: LootTableLoadEvent, only what the mod calls.
package net.neoforged.neoforge.event;

public class LootTableLoadEvent {
}
