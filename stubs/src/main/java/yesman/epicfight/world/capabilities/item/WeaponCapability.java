// Stand-in for Epic Fight: WeaponCapability, only what the mod calls.
package yesman.epicfight.world.capabilities.item;

public class WeaponCapability {
    public static class Builder {
    }
}
