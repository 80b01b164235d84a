// Stand-in for Iron's Spellbooks: AttributeRegistry, only what the mod calls.
package io.redspace.ironsspellbooks.api.registry;

public class AttributeRegistry {
}
