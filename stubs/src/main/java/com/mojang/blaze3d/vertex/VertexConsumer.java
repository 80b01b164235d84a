// Stand-in for Mojang's libraries: VertexConsumer, only what the mod calls.
package com.mojang.blaze3d.vertex;

public class VertexConsumer {
}
