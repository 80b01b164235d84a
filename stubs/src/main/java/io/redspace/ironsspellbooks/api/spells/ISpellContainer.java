// Stand-in for Iron's Spellbooks: ISpellContainer, only what the mod calls.
package io.redspace.ironsspellbooks.api.spells;

public class ISpellContainer {
}
