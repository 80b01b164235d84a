// Stand-in for Iron's Spellbooks: its data component types.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ComponentRegistry {
    private ComponentRegistry() {
    }

    // No save codec: the stand-in never writes spell containers to disk.
    public static final DataComponentType<ISpellContainer> SPELL_CONTAINER = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "spell_container"),
            DataComponentType.<ISpellContainer>builder().build());
}
