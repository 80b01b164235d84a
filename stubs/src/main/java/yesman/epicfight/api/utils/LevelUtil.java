// Stand-in for Epic Fight: LevelUtil, only what the mod calls.
package yesman.epicfight.api.utils;

public class LevelUtil {
}
