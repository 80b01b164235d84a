// Stand-in for Epic Fight: AssetAccessor, only what the mod calls.
package yesman.epicfight.api.asset;

public class AssetAccessor<T> {
}
