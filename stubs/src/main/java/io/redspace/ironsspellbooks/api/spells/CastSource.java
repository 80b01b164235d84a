// Stand-in for Iron's Spellbooks: CastSource, only what the mod calls.
package io.redspace.ironsspellbooks.api.spells;

public class CastSource {
}
