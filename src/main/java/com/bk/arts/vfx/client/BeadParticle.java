/*
 * Client-side bead particle. The provider reads the config switch, chooses a style from the spawn
 * speed, builds the particle and attaches the sprite set. Each tick then advances the sprite frame
 * and shrinks the quad from the size fixed at construction. Each draw is full-bright and scales
 * alpha by a camera-dependent visibility factor for that one call only.
 */
package com.bk.arts.vfx.client;

import com.bk.arts.client.LocalParticleVisibility;
import com.bk.arts.client.TranslucentParticleRenderType;
import com.bk.arts.config.ArtConfig;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/** Full-bright bead particle drawn with {@link TranslucentParticleRenderType}; shrinks over its life
 *  and fades with {@link LocalParticleVisibility}. */
public class BeadParticle extends TextureSheetParticle {

    /** Size and lifetime ranges; the provider picks SPARK for moving particles. */
    public enum Style {
        /**
         * ARC lives 2 or 3 ticks (lifeMin plus nextInt(lifeVar)) and scales the default quad by
         * 1.1 to just under 1.55. SPARK lives 6 to 11 ticks at 0.65 to just under 1.2.
         */
        ARC(1.1f, 0.45f, 2, 2),     // short-lived, a touch larger
        SPARK(0.65f, 0.55f, 6, 6);  // longer-lived, smaller

        final float sizeMin, sizeVar;
        final int lifeMin, lifeVar;

        Style(float sizeMin, float sizeVar, int lifeMin, int lifeVar) {
            this.sizeMin = sizeMin;
            this.sizeVar = sizeVar;
            this.lifeMin = lifeMin;
            this.lifeVar = lifeVar;
        }
    }

    private SpriteSet animated;
    /**
     * Size after the random style factor; tick() derives quadSize from this each time rather than
     * from the already-shrunk value, so the shrink does not compound.
     */
    private final float baseSize;

    protected BeadParticle(ClientLevel level, double x, double y, double z,
                           double xs, double ys, double zs, Style style) {
        // The parent gets zero velocity and the spawn velocity is assigned directly afterwards, so
        // xd/yd/zd hold exactly the given values.
        super(level, x, y, z, 0, 0, 0);
        this.gravity = 0;
        this.friction = 1.0f;   // no slowdown: beads glide at their spawn velocity
        this.hasPhysics = false;
        this.xd = xs;
        this.yd = ys;
        this.zd = zs;
        this.quadSize *= style.sizeMin + random.nextFloat() * style.sizeVar;
        this.baseSize = this.quadSize;
        // Math.max keeps the nextInt bound at least 1, since nextInt throws for a bound of zero.
        this.lifetime = style.lifeMin + random.nextInt(Math.max(1, style.lifeVar));
        this.rCol = 1f;
        this.gCol = 1f;
        this.bCol = 1f;
    }

    @Override
    public void tick() {
        // The parent tick advances age and position first, so t below already uses the new age.
        super.tick();
        if (animated != null) {
            setSpriteFromAge(animated);
        }
        // Quadratic shrink over the whole life; 0.65 keeps a ghost of the bead at death.
        float t = (float) age / lifetime;
        // Trace: t = 0 gives baseSize, t = 0.5 gives 0.8375 of it, t = 1 gives 0.35 of it.
        this.quadSize = baseSize * (1f - 0.65f * t * t);
    }

    @Override
    public int getLightColor(float partialTick) {
        // Block and sky light both packed at 15, so world lighting never darkens the bead.
        return 0xF000F0;
    }

    @Override
    public void render(VertexConsumer consumer, Camera camera, float partialTicks) {
        // Alpha is scaled only for this draw and restored in finally, so the factor never
        // compounds across frames, even when rendering throws.
        float prevAlpha = this.alpha;
        this.alpha *= LocalParticleVisibility.factor(
                camera,
                partialTicks,
                Mth.lerp(partialTicks, this.xo, this.x),
                Mth.lerp(partialTicks, this.yo, this.y),
                Mth.lerp(partialTicks, this.zo, this.z),
                this.getQuadSize(partialTicks));
        try {
            super.render(consumer, camera, partialTicks);
        } finally {
            this.alpha = prevAlpha;
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return TranslucentParticleRenderType.TYPE;
    }

    /**
     * Keeps the set so tick() can advance frames, and picks a frame at once so the particle has a
     * sprite before its first tick.
     */
    void animate(SpriteSet s) {
        this.animated = s;
        setSpriteFromAge(s);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Style style;

        public Provider(SpriteSet sprites, Style style) {
            this.sprites = sprites;
            this.style = style;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xs, double ys, double zs) {
            // Returning null means nothing is spawned while particles are disabled.
            if (ArtConfig.disableParticles()) {
                return null;
            }
            // Any non-zero velocity switches to the SPARK style.
            Style actual = (xs * xs + ys * ys + zs * zs > 1.0e-6) ? Style.SPARK : style;
            BeadParticle p = new BeadParticle(level, x, y, z, xs, ys, zs, actual);
            p.animate(this.sprites);
            return p;
        }
    }
}
