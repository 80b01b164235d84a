// Stand-in for Epic Fight: EpicFightCapabilities, the patch of each living entity (made on first request, then kept) and item capabilities.
package yesman.epicfight.world.capabilities;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponTypeReloadListener;

public final class EpicFightCapabilities {
    private static final Map<Entity, EntityPatch<?>> PATCHES = Collections.synchronizedMap(new WeakHashMap<>());

    private EpicFightCapabilities() {
    }

    /** The entity's patch if it is of the asked type; non-living entities have none. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T extends EntityPatch> T getEntityPatch(Entity entity, Class<T> type) {
        if (entity == null) return null;
        EntityPatch<?> patch = PATCHES.get(entity);
        if (patch == null) {
            patch = create(entity);
            if (patch == null) return null;
            PATCHES.put(entity, patch);
        }
        return type.isInstance(patch) ? (T) patch : null;
    }

    private static EntityPatch<?> create(Entity entity) {
        if (entity instanceof ServerPlayer player) return new ServerPlayerPatch(player);
        if (entity instanceof LocalPlayer player) return new LocalPlayerPatch(player);
        if (entity instanceof Player player) return new PlayerPatch<>(player);
        if (entity instanceof LivingEntity living) return new LivingEntityPatch<>(living);
        return null;
    }

    /** The item's capability; items Epic Fight does not know get the empty (NOT_WEAPON) one. */
    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return CapabilityItem.EMPTY;
        CapabilityItem capability = WeaponTypeReloadListener.capabilityOf(stack.getItem());
        return capability == null ? CapabilityItem.EMPTY : capability;
    }

    public static LocalPlayerPatch getCachedLocalPlayerPatch() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : getEntityPatch(mc.player, LocalPlayerPatch.class);
    }
}
