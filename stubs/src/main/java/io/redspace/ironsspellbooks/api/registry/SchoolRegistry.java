// Stand-in for Iron's Spellbooks: the ids of its schools of magic.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.resources.ResourceLocation;

public final class SchoolRegistry {
    private SchoolRegistry() {
    }

    public static final ResourceLocation FIRE_RESOURCE = id("fire");
    public static final ResourceLocation ICE_RESOURCE = id("ice");
    public static final ResourceLocation LIGHTNING_RESOURCE = id("lightning");
    public static final ResourceLocation HOLY_RESOURCE = id("holy");
    public static final ResourceLocation ENDER_RESOURCE = id("ender");
    public static final ResourceLocation BLOOD_RESOURCE = id("blood");
    public static final ResourceLocation NATURE_RESOURCE = id("nature");
    public static final ResourceLocation ELDRITCH_RESOURCE = id("eldritch");
    public static final ResourceLocation EVOCATION_RESOURCE = id("evocation");

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", path);
    }
}
