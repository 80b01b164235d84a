// Stand-in for Iron's Spellbooks: CastType, only what the mod calls.
package io.redspace.ironsspellbooks.api.spells;

public class CastType {
}
