// Stand-in for Minecraft: the vanilla data component types the mod names.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.WrittenBookContent;

public final class DataComponents {
    private DataComponents() {}

    // No save codec: the stand-in never writes books to disk.
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT =
            register("written_book_content", DataComponentType.<WrittenBookContent>builder().build());

    private static <T> DataComponentType<T> register(String path, DataComponentType<T> type) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", path), type);
    }
}
