// Stand-in for Minecraft: keys of the vanilla damage types the mod and DamageSources name.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player");
    ResourceKey<DamageType> MOB_ATTACK = key("mob");

    // Fills a damage-type registry with the vanilla types above (the host adds the data-pack ones).
    static void bootstrap(Registry<DamageType> registry) {
        // Only these five here; the game's bootstrap registers every vanilla damage type.
        registry.register(GENERIC, new DamageType("generic", 0.0F));
        registry.register(MAGIC, new DamageType("magic", 0.0F));
        registry.register(INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
        registry.register(PLAYER_ATTACK, new DamageType("player", 0.1F));
        registry.register(MOB_ATTACK, new DamageType("mob", 0.1F));
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
