// Stand-in for Epic Fight: Vec2i, an integer screen position.
package yesman.epicfight.api.utils.math;

public class Vec2i {
    public int x;
    public int y;

    public Vec2i(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
