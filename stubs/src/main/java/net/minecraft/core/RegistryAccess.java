// Stand-in for Minecraft: RegistryAccess, the level's registries (its own data-driven ones, then the built-in ones).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    /** Adds a data-driven registry (e.g. damage types) to this access. */
    public <E> Registry<E> addRegistry(Registry<E> registry) {
        registries.put(registry.key(), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<E>> key) {
        Registry<?> own = registries.get(key);
        if (own == null) own = BuiltInRegistries.REGISTRY.get(key.location());
        if (own == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<E>) own;
    }
}
