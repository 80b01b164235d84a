// Stand-in for Iron's Spellbooks: what a spell is cast from.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SPELLBOOK,
    SCROLL;

    /** A scroll is used up instead of mana. */
    public boolean consumesMana() {
        return this != SCROLL;
    }
}
