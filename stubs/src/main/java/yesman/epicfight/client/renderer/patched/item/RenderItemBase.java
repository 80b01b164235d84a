// Stand-in for Epic Fight: RenderItemBase, the patched renderer of a held item, with its weapon trail look.
package yesman.epicfight.client.renderer.patched.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class RenderItemBase {
    /** One held item an item renderer was asked to draw. */
    public record Drawn(LivingEntityPatch<?> entitypatch, InteractionHand hand, ItemStack stack) {}

    private static final List<Drawn> DRAWN = new ArrayList<>();

    private final TrailInfo trailInfo;

    public RenderItemBase(TrailInfo trailInfo) {
        this.trailInfo = trailInfo;
    }

    public TrailInfo trailInfo() {
        return trailInfo;
    }

    /** Draws nothing; records the stack, whose entity and which hand. */
    public void renderItemInHand(ItemStack stack, LivingEntityPatch<?> entitypatch, InteractionHand hand, OpenMatrix4f[] poses,
            MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
        DRAWN.add(new Drawn(entitypatch, hand, stack));
    }

    /** The held items drawn so far, oldest first; a check may clear it. */
    public static List<Drawn> drawn() {
        return DRAWN;
    }
}
