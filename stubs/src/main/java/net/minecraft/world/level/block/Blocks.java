// Stand-in for Minecraft: the vanilla blocks the mod and the flat test ground name.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Blocks {
    public static final Block AIR = register("air", false);
    public static final Block STONE = register("stone", true);
    public static final Block DEEPSLATE = register("deepslate", true);
    public static final Block PACKED_ICE = register("packed_ice", true);
    public static final Block OBSIDIAN = register("obsidian", true);
    public static final Block AMETHYST_BLOCK = register("amethyst_block", true);
    public static final Block SCULK = register("sculk", true);
    /**
     * Snow never collides here; vanilla snow with two or more layers has a collision shape.
     */
    public static final Block SNOW = register("snow", false);
    public static final Block SNOW_BLOCK = register("snow_block", true);

    private static Block register(String name, boolean solid) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(solid));
    }
}
