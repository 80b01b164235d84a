// Stand-in for Epic Fight: EpicFightSounds, only what the mod calls.
package yesman.epicfight.registry.entries;

public class EpicFightSounds {
}
