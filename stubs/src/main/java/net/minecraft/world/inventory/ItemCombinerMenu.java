// Stand-in for Minecraft: a menu that combines input slots into one result (smithing, anvil).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final Container inputSlots;
    protected final ResultContainer resultSlots = new ResultContainer();
    protected final Player player;
    private final int resultSlotIndex;

    protected ItemCombinerMenu(int containerId, Player player, int inputCount) {
        super(containerId);
        this.player = player;
        this.inputSlots = new Inputs(inputCount);
        // Only input and result slots are added; the game's menu also adds the player's inventory
        // and hotbar slots, so slot indexes differ from it.
        for (int i = 0; i < inputCount; i++) addSlot(new Slot(inputSlots, i, 8 + i * 18, 48));
        this.resultSlotIndex = inputCount;
        addSlot(new Slot(resultSlots, 0, 98, 48) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player who) {
                return ItemCombinerMenu.this.mayPickup(who, hasItem());
            }

            @Override
            public void onTake(Player who, ItemStack stack) {
                ItemCombinerMenu.this.onTake(who, stack);
            }
        });
    }

    public int getResultSlot() {
        return resultSlotIndex;
    }

    protected abstract boolean mayPickup(Player player, boolean hasStack);

    protected abstract void onTake(Player player, ItemStack stack);

    public abstract void createResult();

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }

    /** The input slots; any change recomputes the result, as the real menu's listener does. */
    private final class Inputs implements Container {
        private final ItemStack[] items;

        Inputs(int size) {
            items = new ItemStack[size];
            java.util.Arrays.fill(items, ItemStack.EMPTY);
        }

        @Override
        public int getContainerSize() {
            return items.length;
        }

        @Override
        public ItemStack getItem(int slot) {
            return items[slot];
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            // Unlike the game's SimpleContainer, this does not call setChanged, so the result is
            // only recomputed through Slot.set or a removal.
            items[slot] = stack;
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            ItemStack stack = items[slot];
            if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
            ItemStack taken = stack.copy();
            taken.setCount(Math.min(amount, stack.getCount()));
            stack.shrink(taken.getCount());
            if (stack.isEmpty()) items[slot] = ItemStack.EMPTY;
            setChanged();
            return taken;
        }

        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    }
}
