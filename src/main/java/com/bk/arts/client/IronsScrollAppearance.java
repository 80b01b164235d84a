/*
 * Swaps the art scroll item's inventory model for a wrapper that picks an Iron's Spells school
 * scroll model for each stack. registerModels has to run first so that the school models get baked
 * as standalone models. bake then gathers the ones that baked and wraps the original model. Both
 * steps do nothing when the integration is not installed.
 */
package com.bk.arts.client;

import com.bk.arts.compat.irons.IronsArtIntegration;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtSchools;
import com.bk.arts.scroll.ArtStamp;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;

/// Renders stamped art scrolls with Iron's Spells school scroll models when
/// Iron's Spells is installed.
///
/// Only scrolls whose art resolves and is not a clear scroll use a school
/// model (evocation when the art has no school); every other scroll falls
/// through to the original model's overrides.
public final class IronsScrollAppearance {
    /**
     * Each name maps to irons_spellbooks:item/scroll_<name>; for example, "fire" becomes
     * irons_spellbooks:item/scroll_fire.
     */
    private static final String[] SCHOOLS = {"evocation", "fire", "ice", "lightning",
            "holy", "ender", "eldritch", "blood", "nature"};

    private IronsScrollAppearance() {
    }

    private static ResourceLocation model(String school) {
        return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "item/scroll_" + school);
    }

    public static void registerModels(ModelEvent.RegisterAdditional event) {
        if (!IronsArtIntegration.installed()) return;
        for (String school : SCHOOLS) event.register(ModelResourceLocation.standalone(model(school)));
    }

    public static void bake(ModelEvent.ModifyBakingResult event) {
        if (!IronsArtIntegration.installed()) return;
        ModelResourceLocation key = ModelResourceLocation.inventory(
                ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "art_scroll"));
        BakedModel original = event.getModels().get(key);
        // If there is no baked art scroll model, there is nothing to wrap and the model map is
        // left as it is.
        if (original == null) return;
        Map<String, BakedModel> schools = new HashMap<>();
        for (String school : SCHOOLS) {
            BakedModel baked = event.getModels().get(ModelResourceLocation.standalone(model(school)));
            if (baked != null) schools.put(school, baked);
        }
        // Every school lookup falls back to evocation, so the wrapper is installed only when that
        // model baked; otherwise the original model stays.
        if (schools.containsKey("evocation")) {
            // The copied map is immutable and is captured by the override created in the
            // constructor.
            event.getModels().put(key, new ScrollModel(original, Map.copyOf(schools)));
        }
    }

    private static final class ScrollModel extends BakedModelWrapper<BakedModel> {
        /**
         * Built once per wrapper; every other model behaviour is delegated to the original through
         * BakedModelWrapper.
         */
        private final ItemOverrides overrides;

        ScrollModel(BakedModel original, Map<String, BakedModel> schools) {
            super(original);
            overrides = new ItemOverrides() {
                @Override
                public BakedModel resolve(BakedModel model, ItemStack stack, ClientLevel level,
                                          LivingEntity entity, int seed) {
                    String art = ArtStamp.get(stack);
                    if (art != null && !ArtCatalogue.isClearScroll(art) && ArtCatalogue.resolves(art)) {
                        String school = ArtSchools.schoolOf(art);
                        // A school with no baked model, such as a name outside SCHOOLS or one
                        // whose model failed to bake, gets the evocation model.
                        return schools.getOrDefault(school == null ? "evocation" : school,
                                schools.get("evocation"));
                    }
                    // Unstamped, clear or unresolved scrolls use the original overrides, and a
                    // null result from those falls back to the original model itself.
                    BakedModel fallback = original.getOverrides().resolve(original, stack, level, entity, seed);
                    return fallback == null ? original : fallback;
                }
            };
        }

        @Override
        public ItemOverrides getOverrides() {
            return overrides;
        }
    }
}
