package com.bk.arts.compat.jei;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.essence.EssenceItem;
import com.bk.arts.essence.EssenceStamp;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtCraftRecipe;
import com.bk.arts.scroll.ArtScrollItem;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.ArmamentsProperty;
import com.bk.arts.vfx.effect.Element;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IVanillaCategoryExtensionRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;

import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.skill.Skill;

/**
 * Weapon Arts for JEI: art smithing entries for art scrolls and essence shards, and a crafting
 * extension for {@link ArtCraftRecipe}.
 */
@JeiPlugin
public class ArtJeiPlugin implements IModPlugin {

    /** Hides the frenzy and velvet essence shards from JEI's ingredient list. */
    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // These shards stay registered items and are only hidden from the ingredient list. Their
        // smithing entries below are still added.
        runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, java.util.List.of(
                new ItemStack((ItemLike) ArtItems.FRENZY_ESSENCE.get()),
                new ItemStack((ItemLike) ArtItems.VELVET_ESSENCE.get())));
    }

    private static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "jei_plugin");

    /** Most weapons listed in one art entry. */
    private static final int MAX_WEAPONS_SHOWN = 64;

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new ArtSmithingRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerVanillaCategoryExtensions(IVanillaCategoryExtensionRegistration registration) {
        registration.getCraftingCategory().addExtension(ArtCraftRecipe.class, new ArtCraftJeiExtension());
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The weapon list is built once and shared by every art and essence entry.
        List<ItemStack> weapons = allWeapons();
        List<ArtSmithingRecipeCategory.Entry> entries = new ArrayList<>();

        // Built-in arts that are not scrolled as a skill.
        for (WeaponArt art : WeaponArt.values()) {
            // An art must be known to the catalogue. Arts that scroll as a skill are left out of
            // this loop.
            if (ArtCatalogue.art(art.id()) != null && !ArtCatalogue.scrollsAsSkill(art)) {
                addEntry(entries, weapons, art.id());
            }
        }

        // Epic Fight skills that are weapon arts and have a scroll.
        try {
            // A failure listing skills is only logged. The built-in and essence entries are still
            // registered.
            for (Skill skill : SkillReloadListener.getSkills(s -> ArtCatalogue.isWeaponArt(s)
                    && ArtCatalogue.hasScroll(s))) {
                // Skills without a registry name have no art id to stamp, so they are skipped.
                if (skill.getRegistryName() != null) {
                    addEntry(entries, weapons, skill.getRegistryName().toString());
                }
            }
        } catch (RuntimeException e) {
            BKWeaponArts.LOGGER.warn("Could not list skill scrolls for JEI", e);
        }

        // One entry per essence shard, listing the weapons without an inherent element and, for an
        // elemental shard, without an armaments property.
        for (DeferredHolder<Item, Item> essence : ArtItems.ESSENCES) {
            ItemStack shard = new ItemStack((ItemLike) essence.get());
            // Every holder in ESSENCES must hold an EssenceItem. Any other item would make this
            // cast throw and abort all recipe registration.
            Element element = ((EssenceItem) essence.get()).element();
            List<ItemStack> plain = new ArrayList<>();
            List<ItemStack> results = new ArrayList<>();
            for (ItemStack weapon : weapons) {
                // Weapons with an inherent element are never listed for any shard.
                if (Element.inherent(weapon) != Element.NONE) {
                    continue;
                }
                // A shard whose element is NONE ignores the armaments property. Only elemental
                // shards exclude those weapons.
                if (element != Element.NONE && ArmamentsProperty.idOf(weapon) != null) {
                    continue;
                }
                plain.add(weapon);
                // Results are added in step with plain, keeping index i of both lists paired, as
                // Entry requires.
                results.add(EssenceStamp.stamped(weapon, element));
            }
            // A shard that fits no weapon gets no entry rather than an empty one.
            if (!plain.isEmpty()) {
                entries.add(new ArtSmithingRecipeCategory.Entry(plain, shard, results));
            }
        }

        registration.addRecipes(ArtSmithingRecipeCategory.TYPE, entries);
    }

    /**
     * Adds one entry for {@code artId}, listing up to {@link #MAX_WEAPONS_SHOWN} weapons the art is
     * allowed on together with their stamped results.
     */
    private static void addEntry(List<ArtSmithingRecipeCategory.Entry> entries,
                                 List<ItemStack> weapons, String artId) {
        ItemStack scroll = ArtScrollItem.of(ArtItems.ART_SCROLL.get(), artId);
        List<ItemStack> fitting = new ArrayList<>();
        List<ItemStack> results = new ArrayList<>();
        for (ItemStack weapon : weapons) {
            if (!ArtCatalogue.allowedOn(artId, weapon)) {
                continue;
            }
            fitting.add(weapon);
            results.add(ArtStamp.stamped(weapon, artId));
            // The cap is checked after adding, so an entry holds at most 64 weapons.
            if (fitting.size() >= MAX_WEAPONS_SHOWN) {
                break;
            }
        }
        if (!fitting.isEmpty()) {
            entries.add(new ArtSmithingRecipeCategory.Entry(fitting, scroll, results));
        }
    }

    /** Every registered item that has a weapon category; items that fail to build are skipped. */
    private static List<ItemStack> allWeapons() {
        List<ItemStack> weapons = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            try {
                // Building a default stack can throw for some items. Those items are skipped so
                // one bad item cannot break the JEI listing.
                ItemStack stack = new ItemStack(item);
                // A non-null weapon category is what makes an item count as a weapon here.
                if (ArtCatalogue.categoryOf(stack) != null) {
                    weapons.add(stack);
                }
            } catch (RuntimeException e) {
                BKWeaponArts.LOGGER.debug("Skipped item while listing weapons for JEI: {}", item, e);
            }
        }
        return weapons;
    }
}
