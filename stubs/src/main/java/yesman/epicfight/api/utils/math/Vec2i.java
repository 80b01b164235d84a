// Stand-in for Epic Fight: Vec2i, only what the mod calls.
package yesman.epicfight.api.utils.math;

public class Vec2i {
}
