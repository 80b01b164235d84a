// Stand-in for Epic Fight: RenderItemBase, the patched renderer of a held item, with its weapon trail look.
package yesman.epicfight.client.renderer.patched.item;

import yesman.epicfight.api.client.animation.property.TrailInfo;

public class RenderItemBase {
    private final TrailInfo trailInfo;

    public RenderItemBase(TrailInfo trailInfo) {
        this.trailInfo = trailInfo;
    }

    public TrailInfo trailInfo() {
        return trailInfo;
    }
}
