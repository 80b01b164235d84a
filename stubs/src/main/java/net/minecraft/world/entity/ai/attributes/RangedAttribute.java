// Stand-in for Minecraft: RangedAttribute, only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute {
}
