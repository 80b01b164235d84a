// Stand-in for Minecraft: ClientLevel, only what the mod calls.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
