// Stand-in for Minecraft: Particle, a client particle with real position, motion, age and lifetime.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

/**
 * Moves a particle each tick under gravity and friction, clipping its box against the level's
 * blocks and removing it once its age reaches lifetime.
 */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    private AABB bb;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;
    protected final RandomSource random = RandomSource.create();
    protected int age;
    // plain default; every particle of the mod sets its own lifetime
    protected int lifetime = 20;
    protected float gravity;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float friction = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        // Speeds are stored exactly as given; Minecraft's matching constructor adds random spread
        // to them and rescales the result, with a small upward push.
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public Particle scale(float scale) {
        setSize(0.2F * scale, 0.2F * scale);
        return this;
    }

    public void setParticleSpeed(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    protected void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        if (this.age++ >= this.lifetime) {
            remove();
            return;
        }
        this.yd -= 0.04 * this.gravity;
        move(this.xd, this.yd, this.zd);
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;
        if (this.onGround) {
            this.xd *= 0.7F;
            this.zd *= 0.7F;
        }
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    protected void setSize(float width, float height) {
        if (width != bbWidth || height != bbHeight) {
            this.bbWidth = width;
            this.bbHeight = height;
            if (bb != null) {
                double cx = (bb.minX + bb.maxX) / 2.0;
                double cz = (bb.minZ + bb.maxZ) / 2.0;
                setBoundingBox(new AABB(cx - width / 2.0, bb.minY, cz - width / 2.0,
                        cx + width / 2.0, bb.minY + height, cz + width / 2.0));
            }
        }
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = bbWidth / 2.0F;
        setBoundingBox(new AABB(x - w, y, z - w, x + w, y + bbHeight, z + w));
    }

    /** Moves by the given offset; with physics on, the box stops at solid blocks of the level. */
    public void move(double dx, double dy, double dz) {
        double ox = dx, oy = dy, oz = dz;
        if (hasPhysics && (dx != 0.0 || dy != 0.0 || dz != 0.0)) {
            AABB box = getBoundingBox();
            dy = clip(box, 1, dy);
            box = box.move(0.0, dy, 0.0);
            dx = clip(box, 0, dx);
            box = box.move(dx, 0.0, 0.0);
            dz = clip(box, 2, dz);
        }
        if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
            setBoundingBox(getBoundingBox().move(dx, dy, dz));
            AABB box = getBoundingBox();
            this.x = (box.minX + box.maxX) / 2.0;
            this.y = box.minY;
            this.z = (box.minZ + box.maxZ) / 2.0;
        }
        this.onGround = oy != dy && oy < 0.0;
        if (ox != dx) this.xd = 0.0;
        if (oz != dz) this.zd = 0.0;
    }

    // how far the box may travel along one axis before it meets a non-air block (unit cubes)
    private double clip(AABB box, int axis, double d) {
        // Minecraft collides against each block's real collision shape, so blocks without one or
        // with partial shapes differ from this full-cube test.
        if (d == 0.0 || level == null) return d;
        double[] lo = {box.minX, box.minY, box.minZ};
        double[] hi = {box.maxX, box.maxY, box.maxZ};
        int[] from = new int[3];
        int[] to = new int[3];
        for (int i = 0; i < 3; i++) {
            double a = lo[i] + (i == axis ? Math.min(0.0, d) : 0.0);
            double b = hi[i] + (i == axis ? Math.max(0.0, d) : 0.0);
            from[i] = (int) Math.floor(a);
            to[i] = (int) Math.ceil(b) - 1;
        }
        double eps = 1.0E-7;
        for (int bx = from[0]; bx <= to[0]; bx++) {
            for (int by = from[1]; by <= to[1]; by++) {
                for (int bz = from[2]; bz <= to[2]; bz++) {
                    if (level.getBlockState(new BlockPos(bx, by, bz)).isAir()) continue;
                    int[] cell = {bx, by, bz};
                    boolean overlaps = true;
                    for (int i = 0; i < 3; i++) {
                        if (i != axis && (hi[i] <= cell[i] + eps || lo[i] >= cell[i] + 1 - eps)) overlaps = false;
                    }
                    if (!overlaps) continue;
                    if (d > 0.0 && hi[axis] <= cell[axis] + eps) d = Math.min(d, cell[axis] - hi[axis]);
                    else if (d < 0.0 && lo[axis] >= cell[axis] + 1 - eps) d = Math.max(d, cell[axis] + 1 - lo[axis]);
                }
            }
        }
        return d;
    }

    // the level has no light engine: particles see full sky and block light
    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getAge() {
        return age;
    }

    public float getAlpha() {
        return alpha;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", Pos (" + x + "," + y + "," + z + "), RGBA (" + rCol + "," + gCol + ","
                + bCol + "," + alpha + "), Age " + age;
    }
}
