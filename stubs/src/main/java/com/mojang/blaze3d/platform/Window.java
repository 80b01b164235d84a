// Stand-in for Mojang's libraries: Window; there is no native window here, so its handle is 0.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long window;

    public Window(long window) {
        this.window = window;
    }

    public long getWindow() {
        return window;
    }
}
