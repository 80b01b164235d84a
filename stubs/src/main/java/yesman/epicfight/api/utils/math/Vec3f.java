// Stand-in for Epic Fight: Vec3f, only what the mod calls.
package yesman.epicfight.api.utils.math;

public class Vec3f {
}
