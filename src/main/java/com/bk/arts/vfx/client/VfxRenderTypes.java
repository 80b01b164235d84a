package com.bk.arts.vfx.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The render types of the mod's own geometry. All but {@link #flat()} take entity-layout
 * vertices (position, colour, uv, overlay, light, normal). {@link #additive} and {@link #flat()}
 * cull back faces, so geometry drawn with them gives both windings where it must show from both
 * sides; the others draw both faces.
 */
public final class VfxRenderTypes {

    /** A plain white texture; the untextured types sample its centre. */
    static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "textures/vfx/white.png");

    private VfxRenderTypes() {}

    /** Opaque flat colour. */
    public static RenderType solid() {
        return RenderType.entityCutoutNoCull(WHITE);
    }

    /** The translucent twin of {@link #solid()}, for alpha below 1. */
    public static RenderType solidGlass() {
        return RenderType.entityTranslucentEmissive(WHITE);
    }

    /** Position and colour only, blended additively by alpha. */
    public static RenderType flat() {
        return RenderType.lightning();
    }

    /** A texture added onto what is behind it. */
    public static RenderType additive(ResourceLocation texture) {
        return RenderType.eyes(texture);
    }

    /** A texture alpha-blended over what is behind it. */
    public static RenderType translucent(ResourceLocation texture) {
        return RenderType.entityTranslucent(texture);
    }

    /** A full-bright glow sprite, seen from both sides. */
    public static RenderType glow(ResourceLocation texture) {
        return RenderType.entityTranslucentEmissive(texture);
    }
}
