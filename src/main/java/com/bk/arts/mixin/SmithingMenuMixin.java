/*
 * Keeps a stamped art scroll in the smithing menu after the player takes the result. At the HEAD
 * of onTake, a copy of the first stamped scroll in the first three slots is saved along with its
 * slot index. At TAIL, that copy is written back into the same slot, the saved state is cleared,
 * and slotsChanged is called. The two fields carry state only from the HEAD to the TAIL of a
 * single onTake call.
 */
package com.bk.arts.mixin;

import com.bk.arts.scroll.ArtScrollItem;
import com.bk.arts.scroll.ArtStamp;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SmithingMenu.class)
public abstract class SmithingMenuMixin {
    @Unique
    private ItemStack bk$keptScroll = ItemStack.EMPTY;
    @Unique
    private int bk$keptSlot = -1;

    @Inject(method = "onTake",
            at = @At("HEAD"), require = 0)
    private void bk$rememberScroll(Player player, ItemStack taken, CallbackInfo ci) {
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        // Reset on every call so state left over from an earlier take can never restore a stale
        // scroll.
        this.bk$keptScroll = ItemStack.EMPTY;
        this.bk$keptSlot = -1;
        // Only the smithing input slots are searched for a stamped scroll
        for (int i = 0; i < menu.slots.size() && i < 3; i++) {
            ItemStack stack = menu.slots.get(i).getItem();
            if (ArtScrollItem.isArtScroll(stack) && ArtStamp.has(stack)) {
                // The scroll is copied so that changes onTake makes to the slot's own stack do not
                // affect the saved one. The loop stops at the first match, so only one scroll is
                // kept.
                this.bk$keptScroll = stack.copy();
                this.bk$keptSlot = i;
                return;
            }
        }
    }

    @Inject(method = "onTake",
            at = @At("TAIL"), require = 0)
    private void bk$returnScroll(Player player, ItemStack taken, CallbackInfo ci) {
        // If no stamped scroll was found at HEAD, the menu is left as onTake left it.
        if (this.bk$keptScroll.isEmpty() || this.bk$keptSlot < 0) return;
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        Slot slot = menu.slots.get(this.bk$keptSlot);
        slot.set(this.bk$keptScroll);
        this.bk$keptScroll = ItemStack.EMPTY;
        this.bk$keptSlot = -1;
        // slotsChanged runs after the scroll is back in its slot, so the menu reacts with the
        // restored input present.
        menu.slotsChanged(slot.container);
    }
}
