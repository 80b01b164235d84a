package com.bk.arts.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Translucent particle render type without depth writes.
 *
 * <p>Uses ER's render type when it is available, resolved reflectively, and a local one otherwise.
 */
public final class TranslucentParticleRenderType {
    /**
     * This draws like the vanilla translucent sheet but turns depth writes off, so overlapping
     * translucent particles do not hide each other.
     */
    private static final ParticleRenderType LOCAL = new ParticleRenderType() {
        @Override
        public BufferBuilder begin(Tesselator tessellator, TextureManager textures) {
            BufferBuilder buffer = ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT.begin(tessellator, textures);
            RenderSystem.depthMask(false);
            return buffer;
        }

        @Override
        public String toString() {
            return "BK_TRANSLUCENT_NO_DEPTH_WRITE";
        }
    };
    /**
     * The type is resolved once, during class initialisation.
     */
    public static final ParticleRenderType TYPE = sharedType();

    private TranslucentParticleRenderType() {
    }

    private static ParticleRenderType sharedType() {
        try {
            // Any lookup failure, or a TYPE field that is not a ParticleRenderType, falls through
            // to LOCAL.
            Class<?> owner = Class.forName("com.er.client.TranslucentParticleRenderType");
            Object type = owner.getField("TYPE").get(null);
            if (type instanceof ParticleRenderType renderType) {
                return renderType;
            }
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
            // ER's type is unavailable; fall back to LOCAL.
        }
        return LOCAL;
    }
}
