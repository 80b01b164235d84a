// Stand-in for Epic Fight: Epic Fight's own weapon items, one per weapon class, each bound to its class preset.
package yesman.epicfight.world.item;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import yesman.epicfight.world.capabilities.item.CapabilityItem.WeaponCategories;
import yesman.epicfight.world.capabilities.item.WeaponTypeReloadListener;

/**
 * When the class initialises, registers one single-stack item per weapon class except NOT_WEAPON
 * under the epicfight namespace. It binds each item id to the preset of the same id.
 */
public final class EpicFightItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "epicfight");
    /** epicfight:greatsword, epicfight:longsword, ... by weapon class. */
    public static final Map<WeaponCategories, DeferredHolder<Item, Item>> WEAPONS = new LinkedHashMap<>();

    static {
        for (WeaponCategories category : WeaponCategories.values()) {
            if (category == WeaponCategories.NOT_WEAPON) continue;
            String name = category.name().toLowerCase(Locale.ROOT);
            WEAPONS.put(category, ITEMS.register(name, () -> new Item(new Item.Properties().stacksTo(1))));
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("epicfight", name);
            WeaponTypeReloadListener.bindItem(id, id);
        }
    }

    private EpicFightItems() {
    }
}
