// Stand-in for Mojang's libraries: RenderSystem, only what the mod calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
