// Stand-in for Minecraft: a loot table, a list of pools rolled together.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools;

    private LootTable(List<LootPool> pools) {
        this.pools = new ArrayList<>(pools);
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public void addPool(LootPool pool) {
        for (LootPool p : pools) {
            if (p.getName() != null && p.getName().equals(pool.getName())) {
                throw new IllegalStateException("Attempted to add a duplicate pool to loot table: " + pool.getName());
            }
        }
        pools.add(pool);
    }

    @Nullable
    public LootPool getPool(String name) {
        for (LootPool p : pools) {
            if (name.equals(p.getName())) return p;
        }
        return null;
    }

    public List<ItemStack> getRandomItems(LootContext context) {
        List<ItemStack> out = new ArrayList<>();
        // Stacks are kept as the pools give them, unlike Minecraft, whose loot table also splits
        // stacks larger than their maximum size.
        for (LootPool pool : pools) pool.addRandomItems(out::add, context);
        return out;
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() {
            return new LootTable(pools);
        }
    }
}
