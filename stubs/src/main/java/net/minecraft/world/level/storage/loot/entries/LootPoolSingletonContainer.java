// Stand-in for Minecraft: a loot entry that yields one stack, passed through its functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    private final List<LootItemFunction> functions;

    protected LootPoolSingletonContainer(int weight, List<LootItemFunction> functions) {
        super(weight);
        this.functions = List.copyOf(functions);
    }

    protected abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    @Override
    public void expand(LootContext context, Consumer<ItemStack> output) {
        // Runs the functions in order and checks no entry conditions, unlike Minecraft, where an
        // entry whose conditions fail yields nothing.
        createItemStack(stack -> {
            for (LootItemFunction function : functions) stack = function.apply(stack, context);
            output.accept(stack);
        }, context);
    }

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        protected int weight = 1;
        protected final List<LootItemFunction> functions = new ArrayList<>();

        public T apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return getThis();
        }
    }
}
