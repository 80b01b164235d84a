// Stand-in for Iron's Spellbooks: AbstractSpell, only what the mod calls.
package io.redspace.ironsspellbooks.api.spells;

public class AbstractSpell {
}
