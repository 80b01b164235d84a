// Stand-in for NeoForge: OnlyIn, only what the mod calls.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
}
