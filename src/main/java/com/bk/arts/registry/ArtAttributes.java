/*
 * Registers one ranged attribute, a mana maximum, in a deferred register under the mod's namespace
 * and attaches it to the player entity type. register must be called with the mod event bus. It
 * hooks the register to that bus and adds a listener that puts the attribute on players during the
 * attribute modification event.
 */
package com.bk.arts.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Attributes the mod adds to the player.
 */
public final class ArtAttributes {

    /**
     * Entries on this register are only created once register has hooked it to the mod bus, so
     * MAX_MANA cannot be resolved before then.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(BuiltInRegistries.ATTRIBUTE, "bks_weapon_arts");

    /** The mana pool's size: 100 by default, between 0 and 10000. */
    public static final DeferredHolder<Attribute, Attribute> MAX_MANA = ATTRIBUTES.register("max_mana",
            () -> new RangedAttribute("attribute.bks_weapon_arts.max_mana", 100.0D, 0.0D, 10_000.0D)
                    .setSyncable(true));

    private ArtAttributes() {}

    public static void register(IEventBus modEventBus) {
        ATTRIBUTES.register(modEventBus);
        modEventBus.addListener(ArtAttributes::onModifyEntityAttributes);
    }

    /** Players only get the attribute once the event adds it. */
    private static void onModifyEntityAttributes(EntityAttributeModificationEvent event) {
        event.add(EntityType.PLAYER, MAX_MANA);
    }
}
