package com.bk.arts.essence;

import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.vfx.effect.Element;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/**
 * Reads and writes the {@link Element} stamped on a weapon through the ART_ELEMENT data
 * component.
 */
public final class EssenceStamp {

    private EssenceStamp() {}

    // --- read ----------------------------------------------------------------

    /** The element this weapon's skill carries, or {@code null} if it carries none.
     *  {@link Element#NONE} ("none") means an essence erased the inherent element. */
    @Nullable
    public static Element get(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        String id = stack.get(ArtDataComponents.ART_ELEMENT.get());
        if (id == null) return null;
        // "none" is kept apart from an absent component: absent means no stamp, while "none" means
        // plain steel. valueOf is case-sensitive, so "none" would not resolve on its own.
        if ("none".equals(id)) return Element.NONE; // essence erased the inherent element
        try {
            // Other elements are stored by enum name. Renaming a constant makes existing stamps
            // read as null.
            return Element.valueOf(id);
        } catch (IllegalArgumentException e) {
            return null; // unknown element name
        }
    }

    /**
     * Also true for a plain-steel stamp, since get returns NONE for it.
     */
    public static boolean has(ItemStack stack) {
        return get(stack) != null;
    }

    // --- apply ---------------------------------------------------------------

    /**
     * Returns a copy of {@code weapon} stamped with {@code element}. {@code NONE} = plain steel,
     * stored as "none" rather than left unset.
     */
    public static ItemStack stamped(ItemStack weapon, Element element) {
        // The input stack is left untouched; the copy keeps its count and other components.
        ItemStack out = weapon.copy();
        out.set(ArtDataComponents.ART_ELEMENT.get(), element == Element.NONE ? "none" : element.name());
        return out;
    }
}
