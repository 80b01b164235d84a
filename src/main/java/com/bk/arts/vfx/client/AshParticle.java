/*
 * A client particle that rises from its spawn velocity, sways sideways, slows and fades over its
 * last eight ticks before removal. The Provider builds one per spawn request with the shared
 * sprite set, or none while particles are disabled in the config. Each tick saves the previous
 * position, sets alpha, then moves and damps the velocity.
 */
package com.bk.arts.vfx.client;

import com.bk.arts.config.ArtConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A fleck of ash shed by a burn: it is carried up off the fire, sways as it cools, then settles
 * and fades.
 */
public class AshParticle extends TextureSheetParticle {
    private static final int MIN_LIFE = 28;
    private static final int LIFE_SPREAD = 20;
    private static final float FADE_TICKS = 8f;

    private final SpriteSet sprites;
    private final float sway;

    protected AshParticle(ClientLevel level, double x, double y, double z, double xs, double ys, double zs, SpriteSet sprites) {
        super(level, x, y, z, xs, ys, zs);
        this.xd = xs + (this.random.nextFloat() - 0.5f) * 0.02f;
        this.yd = ys + 0.02f + this.random.nextFloat() * 0.03f;
        this.zd = zs + (this.random.nextFloat() - 0.5f) * 0.02f;
        this.sprites = sprites;
        // A random phase keeps flecks spawned together from swaying in step.
        this.sway = this.random.nextFloat() * 6.28f;
        this.scale(0.35f + this.random.nextFloat() * 0.35f);
        // Lifetimes run from 28 to 47 ticks.
        this.lifetime = MIN_LIFE + this.random.nextInt(LIFE_SPREAD);
        this.gravity = 0.0015f;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Alpha stays 1 until the last FADE_TICKS ticks. For example, with lifetime 40, age 36
        // gives (36-40+8)/8 = 0.5.
        this.alpha = net.minecraft.util.Mth.clampedLerp(1.0F, 0.0F, (this.age - this.lifetime + FADE_TICKS) / FADE_TICKS);
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.move(this.xd, this.yd, this.zd);
        // The lift dies away while a slow sideways sway carries the fleck.
        this.xd = this.xd * 0.94f + Math.sin(this.age * 0.21f + this.sway) * 0.0025f;
        this.zd = this.zd * 0.94f + Math.cos(this.age * 0.17f + this.sway) * 0.0025f;
        // A lift of 0.04 becomes 0.04*0.92-0.0015 ≈ 0.035 after one tick, so the fleck sinks once
        // the decay falls below gravity.
        this.yd = this.yd * 0.92f - this.gravity;
        this.setSpriteFromAge(this.sprites);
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
            // Returning null spawns nothing.
            if (ArtConfig.disableParticles()) {
                return null;
            }
            return new AshParticle(level, x, y, z, xs, ys, zs, this.sprites);
        }
    }
}
