// Stand-in for Epic Fight: TransformSheet, only what the mod calls.
package yesman.epicfight.api.animation;

public class TransformSheet {
}
