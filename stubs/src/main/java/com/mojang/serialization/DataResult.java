// Stand-in for Mojang's libraries: DataResult, only what the mod calls.
package com.mojang.serialization;

public class DataResult {
}
