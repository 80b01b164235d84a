// Stand-in for Mojang's libraries: Codec, only what the mod calls.
package com.mojang.serialization;

public class Codec {
}
