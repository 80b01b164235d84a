// Stand-in for Epic Fight: TimePairList, only what the mod calls.
package yesman.epicfight.api.utils;

public class TimePairList {
}
