// Stand-in for Epic Fight: AssetAccessor, a handle to a registered asset (animation, armature) by id.
package yesman.epicfight.api.asset;

import net.minecraft.resources.ResourceLocation;

public interface AssetAccessor<A> {
    A get();

    ResourceLocation registryName();
}
