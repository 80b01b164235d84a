// Stand-in for Epic Fight: RenderEngine, hands out the patched renderer of an item.
package yesman.epicfight.client.events.engine;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.client.renderer.patched.item.RenderItemBase;

public final class RenderEngine {
    private static final RenderEngine INSTANCE = new RenderEngine();

    /** Items without an own renderer get the plain one; no item skin data ships, so it has no trail. */
    private final RenderItemBase defaultRenderer = new RenderItemBase(null);
    private final Map<Item, RenderItemBase> itemRenderers = new IdentityHashMap<>();

    private RenderEngine() {
    }

    public static RenderEngine getInstance() {
        return INSTANCE;
    }

    public RenderItemBase getItemRenderer(ItemStack stack) {
        return stack == null ? defaultRenderer : itemRenderers.getOrDefault(stack.getItem(), defaultRenderer);
    }

    public void registerItemRenderer(Item item, RenderItemBase renderer) {
        itemRenderers.put(item, renderer);
    }
}
