// Stand-in for Minecraft: Component, only what the mod calls.
package net.minecraft.network.chat;

public class Component {
}
