// Stand-in for Epic Fight: Armatures, the built-in armatures.
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.model.armature.HumanoidArmature;

public final class Armatures {
    /**
     * Built in code when the class loads, unlike Epic Fight, which loads its armatures from
     * resource assets.
     */
    public static final AssetAccessor<HumanoidArmature> BIPED = new AssetAccessor<>() {
        private final HumanoidArmature armature = HumanoidArmature.biped();
        private final ResourceLocation id = ResourceLocation.fromNamespaceAndPath("epicfight", "entity/biped");

        @Override
        public HumanoidArmature get() {
            return armature;
        }

        @Override
        public ResourceLocation registryName() {
            return id;
        }
    };

    private Armatures() {
    }
}
