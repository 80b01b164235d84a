// Stand-in for Epic Fight: RenderEngine, only what the mod calls.
package yesman.epicfight.client.events.engine;

public class RenderEngine {
}
