// Stand-in for NeoForge: DeferredHolder, only what the mod calls.
package net.neoforged.neoforge.registries;

public class DeferredHolder<T0, T1> {
}
