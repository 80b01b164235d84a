package com.bk.arts.guide;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Carries the one-time delivery flag from the old player's {@code PlayerPersisted} data to the new
 * player when the player entity is cloned.
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class FieldGuideDelivery {
    private static final String KEY = "bks_weapon_arts:field_guide_received";

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        CompoundTag persisted = event.getOriginal().getPersistentData().getCompound("PlayerPersisted");
        if (persisted.getBoolean(KEY)) {
            CompoundTag nbt = event.getEntity().getPersistentData().getCompound("PlayerPersisted");
            nbt.putBoolean(KEY, true);
            event.getEntity().getPersistentData().put("PlayerPersisted", nbt);
        }
    }
}
