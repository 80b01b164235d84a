// Stand-in for Mojang's libraries: RecordCodecBuilder, only what the mod calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
