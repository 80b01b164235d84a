/*
 * After Epic Fight changes a player's weapon innate skill, copies the art stamped on the item into
 * the ART skill slot. It then syncs the slot to the owning client and to every player tracking
 * that entity. A stamp with no catalogue skill, or a locked own move, clears the slot. Because of
 * require = 0, a missing target method does not fail loading.
 */
package com.bk.arts.mixin;

import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

@Mixin(CapabilityItem.class)
public abstract class ArtSlotSyncMixin {
    @Inject(method = "changeWeaponInnateSkill",
            at = @At("TAIL"), remap = false, require = 0)
    private void bk$syncArtSlot(ServerPlayerPatch playerpatch, ItemStack itemstack, CallbackInfo ci) {
        SkillContainer container = playerpatch.getSkill(ArtSkillSlot.ART);
        // Players whose patch has no ART container are skipped.
        if (container == null) return;
        Skill skill = ArtCatalogue.skill(ArtStamp.get(itemstack));
        // Locked own moves are never placed in the slot; the slot is set to null instead.
        if (skill != null && ArtCatalogue.isLockedOwnMove(skill)) skill = null;
        // The identity check means packets are sent only when the slot really changes. Repeated
        // calls with the same art send nothing.
        if (container.getSkill() != skill) {
            container.setSkill(skill);
            EpicFightNetworkManager.sendToPlayer(container.createSyncPacketToLocalPlayer(),
                    playerpatch.getOriginal(), new CustomPacketPayload[0]);
            EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(
                    container.createSyncPacketToRemotePlayer(), playerpatch.getOriginal(), new CustomPacketPayload[0]);
        }
    }
}
