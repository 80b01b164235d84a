// Stand-in for NeoForge: Dist, only what the mod calls.
package net.neoforged.api.distmarker;

public class Dist {
}
