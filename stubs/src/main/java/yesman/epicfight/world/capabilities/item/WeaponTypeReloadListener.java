// Stand-in for Epic Fight: WeaponTypeReloadListener, the weapon presets by id and the items bound to them.
package yesman.epicfight.world.capabilities.item;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.collider.MultiOBBCollider;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.registry.WeaponCapabilityPresetRegistryEvent;
import yesman.epicfight.world.capabilities.item.CapabilityItem.Styles;
import yesman.epicfight.world.capabilities.item.CapabilityItem.WeaponCategories;

public class WeaponTypeReloadListener {
    private static final Map<ResourceLocation, Function<Item, ? extends CapabilityItem.Builder<?>>> PRESETS = new LinkedHashMap<>();
    /** Item id to preset id. */
    private static final Map<ResourceLocation, ResourceLocation> ITEM_TYPES = new HashMap<>();
    private static final Map<Item, CapabilityItem> CAPABILITIES = new IdentityHashMap<>();

    /** Fills the presets with Epic Fight's weapon classes, lets listeners change them, and drops built capabilities. */
    private static void registerDefaultWeaponTypes() {
        PRESETS.clear();
        CAPABILITIES.clear();
        // Blade reach per class: box half sizes and centre along the tool joint's -Z.
        preset(WeaponCategories.GREATSWORD, Styles.TWO_HAND, new MultiOBBCollider(3, 0.4D, 0.4D, 1.0D, 0.0D, 0.0D, -1.0D));
        preset(WeaponCategories.LONGSWORD, Styles.TWO_HAND, new MultiOBBCollider(3, 0.4D, 0.4D, 0.8D, 0.0D, 0.0D, -0.85D));
        preset(WeaponCategories.TACHI, Styles.TWO_HAND, new MultiOBBCollider(3, 0.4D, 0.4D, 0.8D, 0.0D, 0.0D, -0.85D));
        preset(WeaponCategories.UCHIGATANA, Styles.TWO_HAND, new MultiOBBCollider(3, 0.4D, 0.4D, 0.8D, 0.0D, 0.0D, -0.85D));
        preset(WeaponCategories.SPEAR, Styles.TWO_HAND, new MultiOBBCollider(3, 0.25D, 0.25D, 1.2D, 0.0D, 0.0D, -1.3D));
        preset(WeaponCategories.SWORD, Styles.ONE_HAND, new MultiOBBCollider(3, 0.4D, 0.4D, 0.7D, 0.0D, 0.0D, -0.7D));
        preset(WeaponCategories.DAGGER, Styles.ONE_HAND, new MultiOBBCollider(3, 0.3D, 0.3D, 0.45D, 0.0D, 0.0D, -0.45D));
        preset(WeaponCategories.AXE, Styles.ONE_HAND, new MultiOBBCollider(3, 0.4D, 0.4D, 0.6D, 0.0D, 0.0D, -0.6D));
        EpicFightEventHooks.Registry.WEAPON_CAPABILITY_PRESET.post(new WeaponCapabilityPresetRegistryEvent(PRESETS));
    }

    private static void preset(WeaponCategories category, Style style, Collider collider) {
        PRESETS.put(ResourceLocation.fromNamespaceAndPath("epicfight", category.name().toLowerCase(java.util.Locale.ROOT)),
                item -> new WeaponCapability.Builder().category(category).styleProvider(patch -> style).collider(collider));
    }

    /** Host entry: (re)loads the presets, as a data reload would. */
    public static void reload() {
        registerDefaultWeaponTypes();
    }

    public static void bindItem(ResourceLocation item, ResourceLocation preset) {
        ITEM_TYPES.put(item, preset);
        CAPABILITIES.clear();
    }

    public static Function<Item, ? extends CapabilityItem.Builder<?>> getPreset(ResourceLocation id) {
        return PRESETS.get(id);
    }

    /** The item's capability, built from its preset on first use; null when the item has none. */
    public static CapabilityItem capabilityOf(Item item) {
        CapabilityItem cached = CAPABILITIES.get(item);
        if (cached != null) return cached;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        ResourceLocation presetId = id == null ? null : ITEM_TYPES.get(id);
        Function<Item, ? extends CapabilityItem.Builder<?>> preset = presetId == null ? null : PRESETS.get(presetId);
        if (preset == null) return null;
        CapabilityItem capability = preset.apply(item).build();
        CAPABILITIES.put(item, capability);
        return capability;
    }
}
