// Stand-in for Epic Fight: ClientAnimationProperties, only what the mod calls.
package yesman.epicfight.api.client.animation.property;

public class ClientAnimationProperties {
}
