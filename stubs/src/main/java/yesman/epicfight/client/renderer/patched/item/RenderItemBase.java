// Stand-in for Epic Fight: RenderItemBase, only what the mod calls.
package yesman.epicfight.client.renderer.patched.item;

public class RenderItemBase {
}
