// Stand-in for Epic Fight: OpenMatrix4f, only what the mod calls.
package yesman.epicfight.api.utils.math;

public class OpenMatrix4f {
}
