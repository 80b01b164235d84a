// Stand-in for Mojang's libraries: RenderSystem; keeps the state set, draws nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static boolean depthMask = true;

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    /**
     * Only stored here; Minecraft's RenderSystem passes it to OpenGL.
     */
    public static void depthMask(boolean flag) {
        depthMask = flag;
    }
}
