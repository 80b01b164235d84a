// Stand-in for Minecraft: RenderType, a named way of drawing vertices (nothing is drawn).
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Carries only a name; the real render types also hold a vertex format, draw mode and render
 * state, none of which is set here.
 */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    // one instance per name and texture, so equal requests share a buffer
    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(texture == null ? name : name + "[" + texture + "]", RenderType::new);
    }

    public static RenderType solid() {
        return of("solid", null);
    }

    public static RenderType lightning() {
        return of("lightning", null);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return of("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return of("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return of("entity_translucent_emissive", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return of("eyes", texture);
    }

    @Override
    public String toString() {
        return name;
    }
}
