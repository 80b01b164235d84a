// Stand-in for Minecraft: Camera, only what the mod calls.
package net.minecraft.client;

public class Camera {
}
