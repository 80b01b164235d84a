// Stand-in for Mojang's libraries: Tesselator, only what the mod calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}
