// Stand-in for Iron's Spellbooks: SchoolRegistry, only what the mod calls.
package io.redspace.ironsspellbooks.api.registry;

public class SchoolRegistry {
}
