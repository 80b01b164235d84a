// Stand-in for Epic Fight: ClientEngine, only what the mod calls.
package yesman.epicfight.client;

public class ClientEngine {
}
