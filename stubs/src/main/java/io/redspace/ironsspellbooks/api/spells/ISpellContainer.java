// Stand-in for Iron's Spellbooks: the spells an item carries, kept as a data component on the stack.
package io.redspace.ironsspellbooks.api.spells;

import javax.annotation.Nullable;

import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    int getMaxSpellCount();

    boolean isEmpty();

    @Nullable
    SpellData getSpellAtIndex(int index);

    static boolean isSpellContainer(ItemStack stack) {
        return stack != null && stack.has(ComponentRegistry.SPELL_CONTAINER);
    }

    @Nullable
    static ISpellContainer get(ItemStack stack) {
        return stack.get(ComponentRegistry.SPELL_CONTAINER);
    }

    /** Puts a one-spell scroll container on the stack and returns it. */
    static ISpellContainer createScrollContainer(AbstractSpell spell, int spellLevel, ItemStack stack) {
        SpellContainer container = new SpellContainer(1, false, new SpellData(spell, spellLevel));
        stack.set(ComponentRegistry.SPELL_CONTAINER, container);
        return container;
    }

    /** Puts a one-spell imbued container on the stack (a weapon or other item) and returns it. */
    static ISpellContainer createImbuedContainer(AbstractSpell spell, int spellLevel, ItemStack stack) {
        SpellContainer container = new SpellContainer(1, true, new SpellData(spell, spellLevel));
        stack.set(ComponentRegistry.SPELL_CONTAINER, container);
        return container;
    }

    static void remove(ItemStack stack) {
        stack.remove(ComponentRegistry.SPELL_CONTAINER);
    }
}
