// Stand-in for NeoForge: IModFileInfo, only what the mod calls.
package net.neoforged.neoforgespi.language;

public class IModFileInfo {
}
