// Stand-in for Epic Fight: Collider, a box (center, half size) in a joint's space that finds what an attack touches.
package yesman.epicfight.api.collider;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.utils.math.OpenMatrix4f;

public abstract class Collider {
    protected final Vec3 center;
    protected final Vec3 size;

    protected Collider(Vec3 center, Vec3 size) {
        this.center = center;
        this.size = size;
    }

    public CompoundTag serialize(CompoundTag tag) {
        tag.put("center", doubles(center));
        tag.put("size", doubles(size));
        return tag;
    }

    private static ListTag doubles(Vec3 v) {
        ListTag list = new ListTag();
        list.add(DoubleTag.valueOf(v.x));
        list.add(DoubleTag.valueOf(v.y));
        list.add(DoubleTag.valueOf(v.z));
        return list;
    }

    /** World-space bounds of the box's corners under the joint's transform. */
    public AABB getWorldBounds(OpenMatrix4f transform) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            Vec3 corner = new Vec3(center.x + ((i & 1) == 0 ? -size.x : size.x),
                    center.y + ((i & 2) == 0 ? -size.y : size.y), center.z + ((i & 4) == 0 ? -size.z : size.z));
            Vec3 w = OpenMatrix4f.transform(transform, corner);
            minX = Math.min(minX, w.x); minY = Math.min(minY, w.y); minZ = Math.min(minZ, w.z);
            maxX = Math.max(maxX, w.x); maxY = Math.max(maxY, w.y); maxZ = Math.max(maxZ, w.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
