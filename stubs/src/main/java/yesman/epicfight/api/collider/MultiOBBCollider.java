// Stand-in for Epic Fight: MultiOBBCollider, an oriented box swept in several samples along a swing.
package yesman.epicfight.api.collider;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public class MultiOBBCollider extends Collider {
    private final int numberOfColliders;

    public MultiOBBCollider(int numberOfColliders, double sizeX, double sizeY, double sizeZ,
                            double centerX, double centerY, double centerZ) {
        super(new Vec3(centerX, centerY, centerZ), new Vec3(sizeX, sizeY, sizeZ));
        this.numberOfColliders = numberOfColliders;
    }

    public int getNumberOfColliders() {
        return numberOfColliders;
    }

    @Override
    public CompoundTag serialize(CompoundTag tag) {
        super.serialize(tag);
        tag.putInt("number_of_colliders", numberOfColliders);
        return tag;
    }
}
