// Stand-in for Minecraft: Attributes, only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
