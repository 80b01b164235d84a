// Stand-in for Mojang's libraries: Tesselator, hands out builders that draw nothing.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public BufferBuilder begin() {
        return new BufferBuilder();
    }
}
