// Stand-in for Iron's Spellbooks: the spell registry (a mod-made registry filled by DeferredRegister).
package io.redspace.ironsspellbooks.api.registry;

import javax.annotation.Nullable;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SpellRegistry {
    private SpellRegistry() {
    }

    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "spells"));

    public static final Registry<AbstractSpell> REGISTRY = BuiltInRegistries.add(new MappedRegistry<>(SPELL_REGISTRY_KEY));

    @Nullable
    public static AbstractSpell getSpell(ResourceLocation id) {
        // An unknown id gives null here; the mod returns its "none" spell instead.
        return REGISTRY.get(id);
    }
}
