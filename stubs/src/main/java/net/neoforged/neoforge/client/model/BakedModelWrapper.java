// Stand-in for NeoForge: BakedModelWrapper, only what the mod calls.
package net.neoforged.neoforge.client.model;

public class BakedModelWrapper<T> {
}
