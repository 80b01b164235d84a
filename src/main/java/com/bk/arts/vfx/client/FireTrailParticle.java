/*
 * A short-lived rising fire particle that steps through its sprite set, grows each tick and fades
 * out over its last ticks. The tick override replaces the parent's movement: it saves the previous
 * position, sets alpha from remaining life and camera distance, and removes the particle once age
 * reaches lifetime. Otherwise it moves and jitters the velocity. Drawing is full-bright, may
 * mirror the sprite horizontally, and applies a per-frame visibility factor that is undone after
 * the draw.
 */
package com.bk.arts.vfx.client;

import com.bk.arts.config.ArtConfig;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class FireTrailParticle extends TextureSheetParticle {
    private static final int MIN_LIFE = 5;
    private static final int LIFE_SPREAD = 7;
    /**
     * Trace with lifetime 8: age 4 gives t = 0 and alpha 1; age 6 gives 0.5; age 8 gives 0.
     */
    private static final float FADE_TICKS = 4f;

    private final SpriteSet sprites;
    private final boolean mirrored;

    protected FireTrailParticle(ClientLevel level, double x, double y, double z, double xs, double ys, double zs, SpriteSet sprites){
        // The parent receives the velocity, but xd/yd/zd are overwritten with the exact spawn
        // values right after.
        super(level, x, y, z, xs, ys, zs);
        this.xd = xs;
        this.yd = ys;
        this.zd = zs;
        this.sprites = sprites;
        // Initial factor is 1.5 to just under 4. Lifetime is 5 to 11 ticks, and each tick
        // multiplies by 1.023, adding up to about 28% more.
        this.scale(this.random.nextFloat() * 2.5f + 1.5f);
        this.lifetime = MIN_LIFE + this.random.nextInt(LIFE_SPREAD);
        // Used only by tick(), where subtracting it adds 0.0025 upward each tick on top of a
        // random 0 to 0.01.
        this.gravity = -0.0025F;
        this.mirrored = this.random.nextBoolean(); // randomly mirror the sprite horizontally
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Uses the age before this tick's increment; the camera factor is folded into the stored
        // alpha.
        this.alpha = net.minecraft.util.Mth.clampedLerp(1.0F, 0.0F, (this.age - this.lifetime + FADE_TICKS) / FADE_TICKS) * cameraAlphaFactor();
        // The post-increment compares the old age, so the particle moves for lifetime ticks and is
        // removed on the next one.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.move(this.xd, this.yd, this.zd);
        // Random horizontal jitter of up to ±0.002 per tick. It accumulates without friction,
        // because super.tick() is never called.
        this.xd += (this.random.nextFloat() / 500.0F) * (this.random.nextBoolean() ? 1 : -1);
        this.yd += (this.random.nextFloat() / 100.0F - this.gravity);
        this.zd += (this.random.nextFloat() / 500.0F) * (this.random.nextBoolean() ? 1 : -1);
        this.setSpriteFromAge(this.sprites);
        this.scale(1.023f);
    }

    private float cameraAlphaFactor() {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.world.entity.player.Player player = minecraft.player;
        if (player == null) {
            return 1.0f;
        }
        double distanceSq = minecraft.getEntityRenderDispatcher().camera.getPosition().distanceToSqr(this.x, this.y, this.z);
        // Factor is 0.5 within about 1.87 blocks of the camera, rising linearly in squared
        // distance to 1 at about 2.45 blocks.
        return net.minecraft.util.Mth.clamp((float) ((distanceSq - 1.0D) / 5.0D), 0.5f, 1.0f);
    }

    // per-particle U mirror, applied where the quad reads its texture coordinates
    @Override
    protected float getU0() {
        // Only U is swapped, so the flip is horizontal and V is untouched.
        return this.mirrored ? super.getU1() : super.getU0();
    }

    @Override
    protected float getU1() {
        return this.mirrored ? super.getU0() : super.getU1();
    }

    @Override
    public int getLightColor(float partialTicks) {
        return 0xF000F0;
    }

    @Override
    public void render(VertexConsumer consumer, net.minecraft.client.Camera camera, float partialTicks) {
        // Restored in finally, so the tick-computed alpha stays the base for the next frame.
        float prevAlpha = this.alpha;
        this.alpha *= com.bk.arts.client.LocalParticleVisibility.factor(
                camera,
                partialTicks,
                net.minecraft.util.Mth.lerp(partialTicks, this.xo, this.x),
                net.minecraft.util.Mth.lerp(partialTicks, this.yo, this.y),
                net.minecraft.util.Mth.lerp(partialTicks, this.zo, this.z),
                this.getQuadSize(partialTicks));
        try {
            super.render(consumer, camera, partialTicks);
        } finally {
            this.alpha = prevAlpha;
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return com.bk.arts.client.TranslucentParticleRenderType.TYPE;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xs, double ys, double zs) {
            if(ArtConfig.disableParticles()) {
                return null;
            }
            return new FireTrailParticle(level, x, y, z, xs, ys, zs, this.sprites);
        }
    }
}
