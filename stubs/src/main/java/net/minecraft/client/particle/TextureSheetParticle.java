// Stand-in for Minecraft: TextureSheetParticle, a camera-facing quad showing one atlas sprite.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class TextureSheetParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize = 0.1F * (this.random.nextFloat() * 0.5F + 0.5F) * 2.0F;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!this.removed) setSprite(sprites.get(this.age, this.lifetime));
    }

    protected float getU0() {
        return sprite.getU0();
    }

    protected float getU1() {
        return sprite.getU1();
    }

    protected float getV0() {
        return sprite.getV0();
    }

    protected float getV1() {
        return sprite.getV1();
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    @Override
    public Particle scale(float scale) {
        this.quadSize *= scale;
        return super.scale(scale);
    }

    /** The billboard: a quad of half-size getQuadSize around the interpolated position, facing the camera. */
    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.getPosition();
        float px = (float) (xo + (x - xo) * partialTick - cam.x);
        float py = (float) (yo + (y - yo) * partialTick - cam.y);
        float pz = (float) (zo + (z - zo) * partialTick - cam.z);
        // The quad faces the camera with no roll; the real billboard also turns it by the
        // particle's interpolated roll when that is nonzero.
        Quaternionf rotation = camera.rotation();
        float size = getQuadSize(partialTick);
        int light = getLightColor(partialTick);
        corner(buffer, rotation, px, py, pz, 1.0F, -1.0F, size, getU1(), getV1(), light);
        corner(buffer, rotation, px, py, pz, 1.0F, 1.0F, size, getU1(), getV0(), light);
        corner(buffer, rotation, px, py, pz, -1.0F, 1.0F, size, getU0(), getV0(), light);
        corner(buffer, rotation, px, py, pz, -1.0F, -1.0F, size, getU0(), getV1(), light);
    }

    private void corner(VertexConsumer buffer, Quaternionf rotation, float px, float py, float pz,
            float cx, float cy, float size, float u, float v, int light) {
        Vector3f p = new Vector3f(cx, cy, 0.0F).rotate(rotation).mul(size).add(px, py, pz);
        buffer.addVertex(p.x, p.y, p.z).setUv(u, v).setColor(rCol, gCol, bCol, alpha).setLight(light);
    }
}
