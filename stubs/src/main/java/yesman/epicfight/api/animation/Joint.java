// Stand-in for Epic Fight: Joint, only what the mod calls.
package yesman.epicfight.api.animation;

public class Joint {
}
