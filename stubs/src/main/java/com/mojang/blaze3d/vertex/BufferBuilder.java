// Stand-in for Mojang's libraries: BufferBuilder, only what the mod calls.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
}
