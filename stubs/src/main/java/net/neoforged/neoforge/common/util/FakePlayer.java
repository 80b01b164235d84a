// Stand-in for NeoForge: FakePlayer, only what the mod calls.
package net.neoforged.neoforge.common.util;

public class FakePlayer {
}
