// Stand-in for Mojang's libraries: LogUtils, only what the mod calls.
package com.mojang.logging;

public class LogUtils {
}
