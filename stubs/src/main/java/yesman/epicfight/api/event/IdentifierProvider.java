// Stand-in for Epic Fight: IdentifierProvider, only what the mod calls.
package yesman.epicfight.api.event;

public class IdentifierProvider {
}
