package com.bk.arts.guide;

import com.bk.arts.registry.ArtItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Gives the field guide once, on a player's first login, and carries the one-time delivery flag from the old player's {@code PlayerPersisted} data to the new
 * player when the player entity is cloned.
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class FieldGuideDelivery {
    private static final String KEY = "bks_weapon_arts:field_guide_received";

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // getCompound can hand back a new empty tag when "PlayerPersisted" is absent, so the put
        // below is what actually stores the flag.
        CompoundTag persisted = event.getEntity().getPersistentData().getCompound("PlayerPersisted");
        // Once set, the flag is never cleared here, so the guide is given at most once per player.
        if (persisted.getBoolean(KEY)) return;
        event.getEntity().getInventory().add(new ItemStack(ArtItems.FIELD_GUIDE.get()));
        persisted.putBoolean(KEY, true);
        event.getEntity().getPersistentData().put("PlayerPersisted", persisted);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Only a set flag is copied, and it is merged into the new player's existing
        // "PlayerPersisted" tag rather than replacing it.
        CompoundTag persisted = event.getOriginal().getPersistentData().getCompound("PlayerPersisted");
        if (persisted.getBoolean(KEY)) {
            CompoundTag nbt = event.getEntity().getPersistentData().getCompound("PlayerPersisted");
            nbt.putBoolean(KEY, true);
            event.getEntity().getPersistentData().put("PlayerPersisted", nbt);
        }
    }
}
