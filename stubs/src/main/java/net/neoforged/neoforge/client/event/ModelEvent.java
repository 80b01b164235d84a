// Stand-in for NeoForge: ModelEvent, only what the mod calls.
package net.neoforged.neoforge.client.event;

public class ModelEvent {
    public static class ModifyBakingResult {
    }
    public static class RegisterAdditional {
    }
}
