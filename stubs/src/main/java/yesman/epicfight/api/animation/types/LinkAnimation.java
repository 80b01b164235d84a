// Stand-in for Epic Fight: LinkAnimation, only what the mod calls.
package yesman.epicfight.api.animation.types;

public class LinkAnimation {
}
