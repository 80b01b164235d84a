/*
 * An item bound to one fixed element whose tooltip explains what smithing it onto a weapon does;
 * the smithing recipe reads element() and availableForApplication() to decide whether to stamp and
 * what.
 */
package com.bk.arts.essence;

import com.bk.arts.vfx.effect.Element;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * An ELEMENTAL ESSENCE: smithed onto a weapon, it stamps its element onto the weapon's art.
 * The {@link Element#NONE} essence turns the weapon's skill back to plain steel.
 */
public class EssenceItem extends Item {

    private final Element element;

    public EssenceItem(Properties props, Element element) {
        super(props);
        this.element = element;
    }

    public Element element() {
        return element;
    }

    /** Frenzy and velvet essences can no longer be applied; every other one can. */
    public boolean availableForApplication() {
        // The smithing recipe checks this for the addition slot and again before assembling, so
        // false here keeps FRENZY and VELVET essences from matching.
        return element != Element.FRENZY && element != Element.VELVET;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tip, flag);
        // Retired essences show only this notice; the early return skips the usage and slot-order
        // lines.
        if (!availableForApplication()) {
            tip.add(Component.literal("This essence can no longer be applied.").withStyle(ChatFormatting.GRAY));
            return;
        }
        // NONE reads as a return to plain steel; any other element is named, e.g. LIGHTNING shows
        // "storm".
        tip.add(Component.literal(element == Element.NONE
                ? "Smith onto a weapon: its skill becomes plain steel again."
                : "Smith onto a weapon: its skill takes the " + name(element) + " element.")
                .withStyle(ChatFormatting.GRAY));
        tip.add(Component.literal("Smithing table: essence | weapon").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Some display words differ from the constant names (GLINT is "glintstone", MAGIC "meteoric");
     * the default branch turns NONE and any unlisted element into "plain".
     */
    static String name(Element e) {
        return switch (e) {
            case FRENZY    -> "frenzy";
            case VELVET    -> "velvet";
            case FIRE      -> "fire";
            case FROST     -> "frost";
            case LIGHTNING -> "storm";
            case HOLY      -> "holy";
            case GLINT     -> "glintstone";
            case MAGIC     -> "meteoric";
            case DARK      -> "dark";
            case OCCULT    -> "occult";
            case BLOOD     -> "blood";
            case POISON    -> "poison";
            default        -> "plain";
        };
    }
}
