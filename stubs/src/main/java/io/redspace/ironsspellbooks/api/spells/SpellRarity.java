// Stand-in for Iron's Spellbooks: SpellRarity, only what the mod calls.
package io.redspace.ironsspellbooks.api.spells;

public class SpellRarity {
}
