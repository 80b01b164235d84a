// Stand-in for Epic Fight: WeaponCapabilityPresetRegistryEvent, lets listeners add or wrap weapon presets.
package yesman.epicfight.api.event.types.registry;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * Unlike Epic Fight's event, this stub does not extend the event bus's Event class.
 */
public class WeaponCapabilityPresetRegistryEvent {
    private final Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> typeEntry;

    public WeaponCapabilityPresetRegistryEvent(Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> typeEntry) {
        this.typeEntry = typeEntry;
    }

    public Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> getTypeEntry() {
        return typeEntry;
    }
}
