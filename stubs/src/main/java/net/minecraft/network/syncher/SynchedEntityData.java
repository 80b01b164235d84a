// Stand-in for Minecraft: SynchedEntityData, only what the mod calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
}
