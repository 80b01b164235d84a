// Stand-in for Minecraft: a player's inventory: 36 main slots, 4 armor slots, the offhand (slot 40).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SLOT_OFFHAND = 40;
    private final ItemStack[] slots = new ItemStack[41];
    // The hotbar slot (0-8) in the main hand.
    public int selected;

    public Inventory() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < slots.length) slots[slot] = stack;
    }

    // Puts the stack into the first empty main slot; false when the main slots are full.
    public boolean add(ItemStack stack) {
        // Fills empty slots only; Minecraft first merges into matching partial stacks.
        for (int i = 0; i < 36; i++) {
            if (slots[i].isEmpty()) {
                slots[i] = stack;
                return true;
            }
        }
        return false;
    }

    public ItemStack getSelected() {
        return slots[selected];
    }
}
