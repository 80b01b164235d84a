// Stand-in for Iron's Spellbooks: ItemRegistry, only what the mod calls.
package io.redspace.ironsspellbooks.registries;

public class ItemRegistry {
}
