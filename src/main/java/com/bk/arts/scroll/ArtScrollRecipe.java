package com.bk.arts.scroll;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.compat.irons.IronsArtIntegration;
import com.bk.arts.essence.EssenceItem;
import com.bk.arts.essence.EssenceStamp;
import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.vfx.effect.Element;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;

/**
 * Smithing recipe that puts a scroll's art on a weapon.  The template slot holds
 * a stamped art scroll, the base slot the weapon, and the addition slot an
 * optional essence.  The result is the weapon stamped with the scroll's art —
 * or stripped of its art, for the clear scroll — and, with an essence, stamped
 * with the essence's element too.
 *
 * <p>Rejections are logged, each reason only when it differs from the last.</p>
 */
public class ArtScrollRecipe implements SmithingRecipe
{
    private static final int INPUT_SLOTS  = 3;
    static final int SCROLL_SLOT  = 0; // the stamped scroll; its art goes on the weapon
    static final int WEAPON_SLOT  = 1; // the weapon that takes the art
    static final int ESSENCE_SLOT = 2; // optional essence

    @Override
    public boolean isTemplateIngredient (ItemStack stack)
    {
        return isScroll(stack);
    }

    /** Any weapon that {@link ArtCatalogue} gives a category. */
    @Override
    public boolean isBaseIngredient (ItemStack stack)
    {
        return isWeapon(stack);
    }

    /** An essence that can currently be applied. */
    @Override
    public boolean isAdditionIngredient (ItemStack stack)
    {
        return isAvailableEssence(stack);
    }

    /**
     * A non-empty stack that is neither a scroll nor an essence and has a
     * weapon category in {@link ArtCatalogue#categoryOf}.
     */
    static boolean isWeapon (ItemStack stack)
    {
        return !stack.isEmpty() && !isScroll(stack) && !isEssence(stack)
            && ArtCatalogue.categoryOf(stack) != null;
    }

    /** Any essence item, applicable or not. */
    static boolean isEssence (ItemStack stack)
    {
        return !stack.isEmpty() && stack.getItem() instanceof EssenceItem;
    }

    /** An essence item that reports itself available for application. */
    static boolean isAvailableEssence (ItemStack stack)
    {
        return !stack.isEmpty()
            && stack.getItem() instanceof EssenceItem essence && essence.availableForApplication();
    }

    /** The essence slot, or -1 when nothing applicable is placed. */
    static int findEssence (SmithingRecipeInput container)
    {
        return container.size() > ESSENCE_SLOT && isAvailableEssence(container.getItem(ESSENCE_SLOT))
            ? ESSENCE_SLOT : -1;
    }

    @Override
    public boolean matches (SmithingRecipeInput container, Level level)
    {
        if (container.size() < INPUT_SLOTS) return false;

        int scrollSlot = findScroll(container);
        if (scrollSlot < 0) return false;

        // The third slot is either empty or holds an applicable essence.
        ItemStack addition = container.getItem(ESSENCE_SLOT);
        if (!addition.isEmpty() && !isAvailableEssence(addition))
        {
            log("the third slot takes an essence or nothing");
            return false;
        }

        String artId = ArtStamp.get(container.getItem(scrollSlot));
        if (artId == null || !ArtCatalogue.resolves(artId))
        {
            log("scroll art '" + artId + "' does not resolve to any installed skill or art");
            return false;
        }

        // Locked weapon moves cannot be smithed.
        if (ArtCatalogue.isLockedOwnMove(ArtCatalogue.skill(artId)))
        {
            log("art '" + artId + "' is a locked weapon move and cannot be smithed");
            return false;
        }

        int weaponSlot = findWeapon(container, scrollSlot);
        if (weaponSlot < 0)
        {
            log("no weapon in the middle slot beside scroll '" + artId
                + "' (only an item Epic Fight gives a weapon capability counts)");
            return false;
        }

        // The clear scroll only removes an art, so the weapon must carry a stamped or scribed one, not just its default.
        if (ArtCatalogue.isClearScroll(artId))
        {
            ItemStack weapon = container.getItem(weaponSlot);
            if (!weapon.has(ArtDataComponents.ART.get()) && IronsArtIntegration.artOn(weapon) == null)
            {
                log("the default-ash scroll needs a weapon with a smithed art to remove");
                return false;
            }
            return true;
        }

        if (!ArtCatalogue.allowedOn(artId, container.getItem(weaponSlot)))
        {
            log("art '" + artId + "' is not allowed on weapon class "
                + ArtCatalogue.categoryOf(container.getItem(weaponSlot)));
            return false;
        }

        // An essence cannot go on a weapon that has an element of its own.
        int essenceSlot = findEssence(container);
        if (essenceSlot >= 0
            && Element.inherent(container.getItem(weaponSlot)) != Element.NONE)
        {
            log("an essence cannot go on a weapon with an element of its own (a reforge, a legendary)");
            return false;
        }
        return ArtCatalogue.allowedOn(artId, container.getItem(weaponSlot));
    }

    private static String lastLogged;

    /** Logs a rejection reason unless it repeats the previous one. */
    private static void log (String reason)
    {
        if (reason.equals(lastLogged)) return;
        lastLogged = reason;
        BKWeaponArts.LOGGER.info("[art smithing] {}", reason);
    }

    /** The scroll slot, or -1 when it holds no stamped art scroll. */
    static int findScroll (SmithingRecipeInput container)
    {
        return container.size() > SCROLL_SLOT && isScroll(container.getItem(SCROLL_SLOT))
            ? SCROLL_SLOT : -1;
    }

    /** The weapon slot, or -1 when it holds no weapon. */
    static int findWeapon (SmithingRecipeInput container, int scrollSlot)
    {
        return container.size() > WEAPON_SLOT && isWeapon(container.getItem(WEAPON_SLOT))
            ? WEAPON_SLOT : -1;
    }

    /** An art scroll that carries an art. */
    static boolean isScroll (ItemStack stack)
    {
        return ArtScrollItem.isArtScroll(stack) && ArtStamp.has(stack);
    }

    @Override
    public ItemStack assemble (SmithingRecipeInput container, HolderLookup.Provider registries)
    {
        if (container.size() < INPUT_SLOTS) return ItemStack.EMPTY;

        ItemStack addition = container.getItem(ESSENCE_SLOT);
        if (!addition.isEmpty() && !isAvailableEssence(addition)) return ItemStack.EMPTY;

        int scrollSlot = findScroll(container);
        if (scrollSlot < 0) return ItemStack.EMPTY;

        int weaponSlot = findWeapon(container, scrollSlot);
        if (weaponSlot < 0) return ItemStack.EMPTY;

        String artId = ArtStamp.get(container.getItem(scrollSlot));
        ItemStack base = container.getItem(weaponSlot);
        if (artId == null || base.isEmpty()) return ItemStack.EMPTY;

        // The clear scroll strips the weapon's art; any other scroll stamps its own.
        ItemStack result = ArtCatalogue.isClearScroll(artId)
            ? ArtStamp.unstamped(base)
            : ArtStamp.stamped(base, artId);

        // An essence is stamped only on a weapon without an element of its own.
        int essenceSlot = findEssence(container);
        if (essenceSlot >= 0
            && container.getItem(essenceSlot).getItem() instanceof EssenceItem essence
            && Element.inherent(base) == Element.NONE)
            result = EssenceStamp.stamped(result, essence.element());

        result.setCount(1);
        return result;
    }

    /** The result depends on the inputs, so there is no fixed one to show. */
    @Override
    public ItemStack getResultItem (HolderLookup.Provider registries)
    {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean isIncomplete ()
    {
        return false;
    }

    @Override
    public RecipeSerializer<?> getSerializer ()
    {
        return ArtRecipes.ART_SCROLL_SERIALIZER.get();
    }

    public static class Serializer implements RecipeSerializer<ArtScrollRecipe>
    {
        // The recipe has no configuration, so there is nothing to encode or decode.
        private static final MapCodec<ArtScrollRecipe> CODEC =
                MapCodec.unit(ArtScrollRecipe::new);
        private static final StreamCodec<RegistryFriendlyByteBuf, ArtScrollRecipe> STREAM_CODEC =
                StreamCodec.of((buf, recipe) -> {}, buf -> new ArtScrollRecipe());

        @Override public MapCodec<ArtScrollRecipe> codec () { return CODEC; }
        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ArtScrollRecipe> streamCodec ()
        {
            return STREAM_CODEC;
        }
    }
}
