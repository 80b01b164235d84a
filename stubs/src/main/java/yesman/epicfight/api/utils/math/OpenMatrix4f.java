// Stand-in for Epic Fight: OpenMatrix4f, a 4x4 matrix (joml underneath).
package yesman.epicfight.api.utils.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class OpenMatrix4f {
    public final Matrix4f m;

    public OpenMatrix4f() {
        this.m = new Matrix4f();
    }

    public OpenMatrix4f(Matrix4f m) {
        this.m = new Matrix4f(m);
    }

    public static OpenMatrix4f createTranslation(float x, float y, float z) {
        return new OpenMatrix4f(new Matrix4f().translation(x, y, z));
    }

    public static OpenMatrix4f createRotatorDeg(float degrees, Vec3f axis) {
        return new OpenMatrix4f().rotateDeg(degrees, axis);
    }

    /** this = this * R (the rotation applies first to transformed points). */
    public OpenMatrix4f rotateDeg(float degrees, Vec3f axis) {
        m.rotate((float) Math.toRadians(degrees), axis.x, axis.y, axis.z);
        return this;
    }

    /** this = this * other. */
    public OpenMatrix4f mulBack(OpenMatrix4f other) {
        m.mul(other.m);
        return this;
    }

    /** this = other * this. */
    public OpenMatrix4f mulFront(OpenMatrix4f other) {
        m.set(new Matrix4f(other.m).mul(m));
        return this;
    }

    public OpenMatrix4f copy() {
        return new OpenMatrix4f(m);
    }

    public static Vec3 transform(OpenMatrix4f matrix, Vec3 point) {
        Vector4f v = matrix.m.transform(new Vector4f((float) point.x, (float) point.y, (float) point.z, 1.0F));
        return new Vec3(v.x, v.y, v.z);
    }
}
