// Stand-in for Epic Fight: WeaponCapabilityPresetRegistryEvent, only what the mod calls.
package yesman.epicfight.api.event.types.registry;

public class WeaponCapabilityPresetRegistryEvent {
}
