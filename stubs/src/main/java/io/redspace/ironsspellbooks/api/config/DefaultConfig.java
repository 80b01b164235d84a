// Stand-in for Iron's Spellbooks: DefaultConfig, only what the mod calls.
package io.redspace.ironsspellbooks.api.config;

public class DefaultConfig {
}
