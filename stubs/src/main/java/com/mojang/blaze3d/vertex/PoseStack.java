// Stand-in for Mojang's libraries: PoseStack, only what the mod calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public static class Pose {
    }
}
