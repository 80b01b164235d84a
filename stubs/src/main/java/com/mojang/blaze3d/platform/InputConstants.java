// Stand-in for Mojang's libraries: InputConstants, only what the mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static class Key {
    }
    public static class Type<T> {
    }
}
