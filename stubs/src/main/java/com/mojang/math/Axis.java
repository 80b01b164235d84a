// Stand-in for Mojang's libraries: Axis, only what the mod calls.
package com.mojang.math;

public class Axis {
}
