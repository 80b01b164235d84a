// Stand-in for Iron's Spellbooks: MagicData, only what the mod calls.
package io.redspace.ironsspellbooks.api.magic;

public class MagicData {
}
