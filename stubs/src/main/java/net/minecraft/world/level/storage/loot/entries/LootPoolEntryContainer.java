// Stand-in for Minecraft: an entry of a loot pool.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public abstract class LootPoolEntryContainer {
    private final int weight;

    protected LootPoolEntryContainer(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    /** Produces this entry's items for one roll. */
    public abstract void expand(LootContext context, Consumer<ItemStack> output);

    public abstract static class Builder<T extends Builder<T>> {
        protected abstract T getThis();

        public abstract LootPoolEntryContainer build();
    }
}
