// Stand-in for Epic Fight: TrailInfo, how a weapon trail looks and when it shows.
package yesman.epicfight.api.client.animation.property;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

/** Light values below 0 mean "use the world's light". */
public record TrailInfo(String joint, Vec3 start, Vec3 end, float startTime, float endTime,
                        float rCol, float gCol, float bCol, int trailLifetime, int interpolateCount,
                        ResourceLocation texturePath, int blockLight, int skyLight, InteractionHand hand) {
    public static final TrailInfo PREVIEWER_DEFAULT_TRAIL = new TrailInfo("Tool_R", new Vec3(0.0D, 0.0D, 0.0D),
            new Vec3(0.0D, 0.0D, -1.0D), 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 4, 4,
            ResourceLocation.fromNamespaceAndPath("epicfight", "textures/particle/swing_trail.png"), -1, -1,
            InteractionHand.MAIN_HAND);

    public Builder unpackAsBuilder() {
        Builder b = new Builder();
        b.joint = joint; b.start = start; b.end = end; b.startTime = startTime; b.endTime = endTime;
        b.r = rCol; b.g = gCol; b.b = bCol; b.lifetime = trailLifetime; b.interpolations = interpolateCount;
        b.texture = texturePath; b.blockLight = blockLight; b.skyLight = skyLight; b.hand = hand;
        return b;
    }

    public static class Builder {
        private String joint;
        private Vec3 start;
        private Vec3 end;
        private float startTime;
        private float endTime;
        private float r;
        private float g;
        private float b;
        private int lifetime;
        private int interpolations;
        private ResourceLocation texture;
        private int blockLight;
        private int skyLight;
        private InteractionHand hand;

        public Builder joint(String joint) { this.joint = joint; return this; }
        public Builder startPos(Vec3 start) { this.start = start; return this; }
        public Builder endPos(Vec3 end) { this.end = end; return this; }
        public Builder time(float startTime, float endTime) { this.startTime = startTime; this.endTime = endTime; return this; }
        public Builder r(float r) { this.r = r; return this; }
        public Builder g(float g) { this.g = g; return this; }
        public Builder b(float b) { this.b = b; return this; }
        public Builder lifetime(int lifetime) { this.lifetime = lifetime; return this; }
        public Builder interpolations(int interpolations) { this.interpolations = interpolations; return this; }
        public Builder texture(ResourceLocation texture) { this.texture = texture; return this; }
        public Builder blockLight(int blockLight) { this.blockLight = blockLight; return this; }
        public Builder skyLight(int skyLight) { this.skyLight = skyLight; return this; }
        public Builder itemSkinHand(InteractionHand hand) { this.hand = hand; return this; }

        public TrailInfo create() {
            return new TrailInfo(joint, start, end, startTime, endTime, r, g, b, lifetime, interpolations, texture,
                    blockLight, skyLight, hand);
        }
    }
}
