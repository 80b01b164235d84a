// Stand-in for NeoForge: DeferredRegister, only what the mod calls.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
}
