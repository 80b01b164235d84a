// Stand-in for Iron's Spellbooks: a spell at a level, as held in a container slot.
package io.redspace.ironsspellbooks.api.spells;

import java.util.Objects;

public class SpellData {
    private final AbstractSpell spell;
    private final int level;

    public SpellData(AbstractSpell spell, int level) {
        this.spell = spell;
        this.level = level;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpellData other && other.spell == spell && other.level == level;
    }

    @Override
    public int hashCode() {
        return Objects.hash(spell, level);
    }

    @Override
    public String toString() {
        return spell + " " + level;
    }
}
