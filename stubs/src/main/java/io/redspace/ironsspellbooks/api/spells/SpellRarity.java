// Stand-in for Iron's Spellbooks: the rarity of a spell level.
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity {
    COMMON
}
