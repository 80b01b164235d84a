// Stand-in for Epic Fight: IdentifierProvider, names the owner of registered listeners.
package yesman.epicfight.api.event;

import net.minecraft.resources.ResourceLocation;

public interface IdentifierProvider {
    ResourceLocation getId();

    static IdentifierProvider constant(ResourceLocation id) {
        return new Constant(id);
    }

    record Constant(ResourceLocation id) implements IdentifierProvider {
        @Override
        public ResourceLocation getId() {
            return id;
        }
    }
}
