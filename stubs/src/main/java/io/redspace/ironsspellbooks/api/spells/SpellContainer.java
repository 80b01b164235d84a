// Stand-in for Iron's Spellbooks: an immutable spell container (slots of spell data).
package io.redspace.ironsspellbooks.api.spells;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nullable;

public final class SpellContainer implements ISpellContainer {
    private final SpellData[] slots;
    private final boolean imbued;

    public SpellContainer(int maxSpells, boolean imbued, SpellData... spells) {
        this.slots = Arrays.copyOf(spells, maxSpells);
        this.imbued = imbued;
    }

    @Override
    public int getMaxSpellCount() {
        return slots.length;
    }

    @Override
    public boolean isEmpty() {
        return Arrays.stream(slots).allMatch(Objects::isNull);
    }

    @Override
    @Nullable
    public SpellData getSpellAtIndex(int index) {
        return index >= 0 && index < slots.length ? slots[index] : null;
    }

    /** Imbued into an item, as opposed to written on a scroll. */
    public boolean isImbued() {
        return imbued;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpellContainer other && other.imbued == imbued && Arrays.equals(other.slots, slots);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(slots) * 31 + Boolean.hashCode(imbued);
    }

    @Override
    public String toString() {
        return "SpellContainer" + Arrays.toString(slots);
    }
}
