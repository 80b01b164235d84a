// Stand-in for NeoForge: RenderLevelStageEvent, only what the mod calls.
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent {
    public static class Stage {
    }
}
