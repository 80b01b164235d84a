// Stand-in for Minecraft: BakedModel, only what the mod calls.
package net.minecraft.client.resources.model;

public class BakedModel {
}
