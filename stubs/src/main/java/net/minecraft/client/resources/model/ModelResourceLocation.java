// Stand-in for Minecraft: ModelResourceLocation, only what the mod calls.
package net.minecraft.client.resources.model;

public class ModelResourceLocation {
}
