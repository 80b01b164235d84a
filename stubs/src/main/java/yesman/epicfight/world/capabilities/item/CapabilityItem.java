// Stand-in for Epic Fight: CapabilityItem, only what the mod calls.
package yesman.epicfight.world.capabilities.item;

public class CapabilityItem {
    public static class Builder {
    }
    public static class WeaponCategories {
    }
}
