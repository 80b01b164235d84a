// Stand-in for Iron's Spellbooks: SpellRegistry, only what the mod calls.
package io.redspace.ironsspellbooks.api.registry;

public class SpellRegistry {
}
