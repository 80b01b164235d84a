// Stand-in for Minecraft: a loot function that sets data components on the stack.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * Sets the built patch's components on the stack; unlike Minecraft's version, it takes no loot
 * conditions.
 */
public final class SetComponentsFunction implements LootItemFunction {
    private final DataComponentPatch components;

    private SetComponentsFunction(DataComponentPatch components) {
        this.components = components;
    }

    public static <T> LootItemFunction.Builder setComponent(DataComponentType<T> type, T value) {
        DataComponentPatch patch = DataComponentPatch.builder().set(type, value).build();
        return () -> new SetComponentsFunction(patch);
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        stack.applyComponents(components);
        return stack;
    }
}
