package com.bk.arts.scroll;

import com.bk.arts.art.DefaultArts;
import com.bk.arts.compat.irons.IronsArtIntegration;
import com.bk.arts.registry.ArtDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * The single read path for which art an item carries.
 *
 * <p>A stamp on the item's art data component always wins; after that the
 * Iron's integration is asked, and {@link DefaultArts} supplies the fallback.
 */
public final class ArtStamp {
    private ArtStamp() {
    }

    /**
     * The art an item answers to, or {@code null} when it answers to none.
     *
     * <p>Order matters: a non-blank stamp is honored first, then the art the
     * Iron's integration reads off the stack, then the per-weapon default.
     */
    public static String get(ItemStack stack) {
        // A null or empty stack answers to nothing, and the default table is not consulted for it.
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        String stamped = stack.get(ArtDataComponents.ART.get());
        // A blank stamp counts as no stamp and falls through to the integration.
        if (stamped != null && !stamped.isBlank()) {
            return stamped;
        }

        // No stamp: ask the Iron's integration before the default table.
        String spell = IronsArtIntegration.artOn(stack);
        if (spell != null) {
            return spell;
        }

        return DefaultArts.forStack(stack);
    }

    public static boolean has(ItemStack stack) {
        // Also true for any stack that only has a default art, not just stamped ones.
        return get(stack) != null;
    }

    /**
     * A copy of {@code stack} stamped with {@code art}, also scribed through the
     * Iron's integration.
     */
    public static ItemStack stamped(ItemStack stack, String art) {
        // Both helpers work on a copy, so the stack passed in is left as it was.
        ItemStack copy = stack.copy();
        copy.set(ArtDataComponents.ART.get(), art);
        IronsArtIntegration.scribe(copy, art);
        return copy;
    }

    /**
     * A copy with the stamp removed and the Iron's scribing undone.
     */
    public static ItemStack unstamped(ItemStack stack) {
        ItemStack copy = stack.copy();
        IronsArtIntegration.unscribe(copy);
        copy.remove(ArtDataComponents.ART.get());
        return copy;
    }
}
