// Stand-in for Iron's Spellbooks: SpellData, only what the mod calls.
package io.redspace.ironsspellbooks.api.spells;

public class SpellData {
}
