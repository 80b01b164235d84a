/*
 * Art scroll item. of stamps a scroll with an art id and returns it after the Iron's integration;
 * the overrides read that stamp back to name, colour and describe the scroll. Shift-using a scroll
 * trades it for configured experience. A scroll whose art the config excludes is emptied while it
 * ticks in an inventory on the server.
 */
package com.bk.arts.scroll;

import com.bk.arts.compat.irons.IronsArtIntegration;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.RosterArtSkill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ArtScrollItem extends Item
{
    public ArtScrollItem (Properties props) { super(props); }

    /**
     * Stamps the catalogue's canonical form of artId, not artId itself, then hands the stamped
     * stack to IronsArtIntegration.asIronsScroll and returns whatever that gives back.
     */
    public static ItemStack of (Item scrollItem, String artId)
    {
        ItemStack scroll = ArtStamp.stamped(new ItemStack(scrollItem), ArtCatalogue.canonical(artId));

        return IronsArtIntegration.asIronsScroll(scroll);
    }

    /**
     * Recognises the item, not the stamp: this item or the irons_spellbooks:scroll item, blank or
     * stamped. Callers that need an art also check ArtStamp.has, as ArtScrollRecipe.isScroll does.
     */
    public static boolean isArtScroll (ItemStack stack)
    {
        if (stack == null || stack.isEmpty())      return false;
        if (stack.getItem() instanceof ArtScrollItem) return true;

        ResourceLocation reg = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return reg != null && "irons_spellbooks".equals(reg.getNamespace())
            && "scroll".equals(reg.getPath());
    }

    @Override
    public Component getName (ItemStack stack)
    {
        // A blank scroll keeps the plain item name; a stamped one shows the art's display name in
        // the colour of its source rank.
        String artId = ArtStamp.get(stack);
        if (artId == null) return super.getName(stack);
        return Component.translatable("item.bks_weapon_arts.art_scroll.named",
                ArtCatalogue.displayName(artId))
            .withStyle(colourOf(artId));
    }

    /**
     * A class id — {@code greatsword}, {@code dual_blades} — as words with capitals,
     * underscores turned to spaces.
     */
    private static String prettyClass (String category)
    {
        // Each character after a space is upper-cased, and the first counts as following one. For
        // example, DUAL_BLADES becomes dual blades, then Dual Blades.
        String spaced = category.toLowerCase(Locale.ROOT).replace('_', ' ');
        StringBuilder out = new StringBuilder(spaced.length());
        boolean start = true;
        for (int i = 0; i < spaced.length(); i++)
        {
            char c = spaced.charAt(i);
            out.append(start ? Character.toUpperCase(c) : c);
            start = (c == ' ');
        }
        return out.toString();
    }

    /**
     * Colours for a scroll's name and origin line, picked by the art's source rank
     * in {@link ArtSources}.
     */
    private static final ChatFormatting[] SOURCE_COLOURS = {
        ChatFormatting.GOLD,
        ChatFormatting.GRAY,
        ChatFormatting.LIGHT_PURPLE,
        ChatFormatting.YELLOW,
        ChatFormatting.RED,
        ChatFormatting.BLUE,
        ChatFormatting.WHITE,
    };

    private static ChatFormatting colourOf (String artId)
    {
        // Ranks wrap around the seven colours, and floorMod keeps negatives in range: rank 8 gives
        // GRAY, rank -1 gives WHITE.
        int rank = (int) ArtSources.indexOf(artId);
        return SOURCE_COLOURS[Math.floorMod(rank, SOURCE_COLOURS.length)];
    }

    @Override
    public InteractionResultHolder<ItemStack> use (Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.getItemInHand(hand);

        // Only a sneaking use consumes the scroll; a plain use passes so other handling can run.
        if (!player.isShiftKeyDown())
            return InteractionResultHolder.pass(stack);

        int xp = SkillCostConfig.scrollXp();
        // A scroll XP of zero or less turns this trade off.
        if (xp <= 0) return InteractionResultHolder.pass(stack);

        // Blank or stamped alike, one scroll is spent and the XP granted on the server only. The
        // client still reports success so the hand swings.
        if (!level.isClientSide)
        {
            stack.shrink(1);
            player.giveExperiencePoints(xp);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Removes a scroll of an excluded art from whatever inventory it sits in,
     * on the server side only. */
    public void inventoryTick (ItemStack stack, Level level, Entity e,
                               int slot, boolean selected)
    {
        if (level.isClientSide) return;
        String artId = ArtStamp.get(stack);
        // Shrinking by the full count empties the stack, which removes it from the slot.
        if (artId != null && SkillCostConfig.isExcluded(artId))
            stack.shrink(stack.getCount());
    }

    @Override
    public void appendHoverText (ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag)
    {
        String artId = ArtStamp.get(stack);

        if (artId == null)
        {
            tooltip.add(Component.translatable("tooltip.bks_weapon_arts.scroll_blank")
                .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        // The stamped art matches no installed skill or art.
        if (!ArtCatalogue.resolves(artId))
        {
            tooltip.add(Component.translatable("tooltip.bks_weapon_arts.scroll_missing", artId)
                .withStyle(ChatFormatting.RED));
            return;
        }

        // Only the text before the first colon is shown, e.g. somemod:art gives somemod. An origin
        // without a colon, or starting with one, adds no line.
        String origin = PortableArts.originOf(artId);
        int colon = origin.indexOf(':');
        if (colon > 0)
            tooltip.add(Component.literal(origin.substring(0, colon)).withStyle(colourOf(artId)));

        List<String> classes = ArtCatalogue.allowedClasses(artId);
        if (!classes.isEmpty())
        {
            List<String> pretty = new ArrayList<>();
            for (String category : classes) pretty.add(prettyClass(category));
            // Sorting the prettified names keeps the fits line alphabetical, whatever order
            // allowedClasses returns.
            Collections.sort(pretty);
            tooltip.add(Component.translatable("tooltip.bks_weapon_arts.scroll_fits", String.join(", ", pretty))
                .withStyle(ChatFormatting.DARK_GRAY));
        }

        // Exactly one usage block is shown, checked in this order: clear scroll, locked move,
        // normal use. So a clear scroll never shows the locked line.
        if (ArtCatalogue.isClearScroll(artId))
        {
            tooltip.add(Component.translatable("tooltip.bks_weapon_arts.scroll_clear")
                .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.bks_weapon_arts.scroll_kept")
                .withStyle(ChatFormatting.DARK_GRAY));
        }
        else if (ArtCatalogue.isLockedOwnMove(ArtCatalogue.skill(artId)))
        {
            // A locked weapon move cannot be smithed, so the scroll says so.
            tooltip.add(Component.translatable("tooltip.bks_weapon_arts.scroll_bound")
                .withStyle(ChatFormatting.GOLD));
        }
        else
        {
            tooltip.add(Component.translatable("tooltip.bks_weapon_arts.scroll_use")
                .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.bks_weapon_arts.scroll_kept")
                .withStyle(ChatFormatting.DARK_GRAY));
            if (ArtCatalogue.isWeaponsOwnMove(ArtCatalogue.skill(artId)))
                tooltip.add(Component.translatable("tooltip.bks_weapon_arts.scroll_home")
                    .withStyle(ChatFormatting.GOLD));
        }

        // Roster arts add their own instructions.
        if (ArtCatalogue.skill(artId) instanceof RosterArtSkill roster)
            roster.appendScrollInstructions(tooltip);

        // Shown only when positive, the same condition under which use grants the XP.
        int xp = SkillCostConfig.scrollXp();
        if (xp > 0)
            tooltip.add(Component.translatable("tooltip.bks_weapon_arts.scroll_xp", xp)
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
