// Stand-in for Epic Fight: ClientConfig, only what the mod calls.
package yesman.epicfight.config;

public class ClientConfig {
}
