// Stand-in for NeoForge: NeoForge, only what the mod calls.
package net.neoforged.neoforge.common;

public class NeoForge {
}
