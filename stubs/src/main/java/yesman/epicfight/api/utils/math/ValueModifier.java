// Stand-in for Epic Fight: ValueModifier, only what the mod calls.
package yesman.epicfight.api.utils.math;

public class ValueModifier {
}
