// Stand-in for Minecraft: AttributeInstance, only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
