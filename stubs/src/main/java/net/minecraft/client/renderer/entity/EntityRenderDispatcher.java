// Stand-in for Minecraft: EntityRenderDispatcher, the renderers by entity type and the camera they draw for.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public Camera camera;
    private final BlockRenderDispatcher blockRenderDispatcher;
    private Map<EntityType<?>, EntityRenderer<?>> renderers;

    public EntityRenderDispatcher(Camera camera, BlockRenderDispatcher blockRenderDispatcher) {
        this.camera = camera;
        this.blockRenderDispatcher = blockRenderDispatcher;
    }

    /** Builds the renderers from the providers registered so far (what a resource reload does). */
    public void reload() {
        this.renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(this, blockRenderDispatcher));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (renderers == null) reload();
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** Draws the entity at the camera-relative offset with its renderer, if it has one. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
    }
}
