package com.bk.arts.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item data components the mod adds. Each is saved with the item and sent to clients, which
 * read them for tooltips and model properties. Registered before the items.
 */
public final class ArtDataComponents {

    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(BuiltInRegistries.DATA_COMPONENT_TYPE, "bks_weapon_arts");

    /** The art id stamped on a scroll or weapon. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ART = COMPONENTS.register("art",
            () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /** The element an essence stamped on a weapon: an {@code Element} name, or "none" for plain steel. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ART_ELEMENT = COMPONENTS.register("art_element",
            () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /** The size of a spectral greatsword blade, 0 to 3. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BLADE_SIZE = COMPONENTS.register("blade_size",
            () -> DataComponentType.<Integer>builder()
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build());

    private ArtDataComponents() {}

    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
