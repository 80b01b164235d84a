// Stand-in for NeoForge: KeyConflictContext, only what the mod calls.
package net.neoforged.neoforge.client.settings;

public class KeyConflictContext {
}
