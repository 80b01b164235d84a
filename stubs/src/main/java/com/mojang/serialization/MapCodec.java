// Stand-in for Mojang's libraries: MapCodec, only what the mod calls.
package com.mojang.serialization;

public class MapCodec<T> {
}
