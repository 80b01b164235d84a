// Stand-in for Minecraft: a loot pool: conditions, a number of rolls and weighted entries.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    @Nullable
    private final String name;
    private final NumberProvider rolls;
    private final List<LootItemCondition> conditions;
    private final List<LootPoolEntryContainer> entries;

    private LootPool(Builder builder) {
        this.name = builder.name;
        this.rolls = builder.rolls;
        this.conditions = List.copyOf(builder.conditions);
        this.entries = List.copyOf(builder.entries);
    }

    public static Builder lootPool() {
        return new Builder();
    }

    @Nullable
    public String getName() {
        return name;
    }

    public List<LootPoolEntryContainer> getEntries() {
        return entries;
    }

    /** Checks the pool's conditions, then rolls: each roll picks one entry by weight. */
    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return;
        }
        int total = 0;
        for (LootPoolEntryContainer entry : entries) total += entry.getWeight();
        if (total <= 0) return;
        // No bonus rolls or pool functions here; Minecraft adds bonus rolls scaled by luck and
        // applies the pool's functions to each drop.
        int count = rolls.getInt(context);
        for (int roll = 0; roll < count; roll++) {
            // Picks an entry by its fixed weight, then expands it; Minecraft expands all entries
            // first and draws among the candidates with luck-adjusted weights.
            int pick = context.getRandom().nextInt(total);
            for (LootPoolEntryContainer entry : entries) {
                pick -= entry.getWeight();
                if (pick < 0) {
                    entry.expand(context, output);
                    break;
                }
            }
        }
    }

    public static class Builder {
        @Nullable
        private String name;
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(this);
        }
    }
}
