// Stand-in for Epic Fight: JointTransform, a joint's translation, rotation and scale in a pose.
package yesman.epicfight.api.animation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;

public class JointTransform {
    private final Vec3f translation;
    private final Quaternionf rotation;
    private final Vec3f scale;

    public JointTransform(Vec3f translation, Quaternionf rotation, Vec3f scale) {
        this.translation = translation;
        this.rotation = rotation;
        this.scale = scale;
    }

    public static JointTransform empty() {
        return new JointTransform(new Vec3f(), new Quaternionf(), new Vec3f(1.0F, 1.0F, 1.0F));
    }

    public static JointTransform translation(Vec3f translation) {
        return new JointTransform(translation, new Quaternionf(), new Vec3f(1.0F, 1.0F, 1.0F));
    }

    public Vec3f translation() {
        return translation;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vec3f scale() {
        return scale;
    }

    public JointTransform copy() {
        return new JointTransform(translation.copy(), new Quaternionf(rotation), scale.copy());
    }

    public static JointTransform interpolate(JointTransform from, JointTransform to, float t) {
        return new JointTransform(Vec3f.interpolate(from.translation, to.translation, t),
                new Quaternionf(from.rotation).slerp(to.rotation, t), Vec3f.interpolate(from.scale, to.scale, t));
    }

    public OpenMatrix4f toMatrix() {
        return new OpenMatrix4f(new Matrix4f().translationRotateScale(translation.x, translation.y, translation.z,
                rotation.x, rotation.y, rotation.z, rotation.w, scale.x, scale.y, scale.z));
    }
}
