package com.bk.arts.client;

import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtDamageTypes;
import com.bk.arts.scroll.ArtSources;
import com.bk.arts.scroll.ArtStamp;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Exposes the stamped art scroll as two model override properties:
 * {@code bks_weapon_arts:source} and {@code bks_weapon_arts:damage_type},
 * each an index derived from the scroll's stamped art.
 *
 * {@link #register} runs on FMLClientSetupEvent and registers inside enqueueWork.
 */
public final class ArtScrollProperties {

    public static final ResourceLocation SOURCE = ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "source");
    public static final ResourceLocation DAMAGE_TYPE = ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "damage_type");

    private ArtScrollProperties() {}

    public static void register(FMLClientSetupEvent event) {
        // Each property is recomputed from the stack's stamp whenever model overrides are
        // resolved.
        ItemPropertyFunction source = (stack, level, holder, seed) -> ArtSources.indexOf(ArtStamp.get(stack));
        ItemPropertyFunction damageType = (stack, level, holder, seed) -> ArtDamageTypes.indexOf(ArtStamp.get(stack));
        // Client setup may run off the main thread; enqueueWork defers registration to it.
        event.enqueueWork(() -> {
            ItemProperties.register(ArtItems.ART_SCROLL.get(), SOURCE, source);
            ItemProperties.register(ArtItems.ART_SCROLL.get(), DAMAGE_TYPE, damageType);
            //Piercer blade properties are registered in the same work item.
            PiercerBlade.registerProperties();
        });
    }
}
