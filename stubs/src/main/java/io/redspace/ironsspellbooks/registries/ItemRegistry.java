// Stand-in for Iron's Spellbooks: its items (only the scroll is named).
package io.redspace.ironsspellbooks.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ItemRegistry {
    private ItemRegistry() {
    }

    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "irons_spellbooks");

    /**
     * A plain Item here; Iron's registers its own scroll item class.
     */
    public static final DeferredHolder<Item, Item> SCROLL = ITEMS.register("scroll", () -> new Item(new Item.Properties()));

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
