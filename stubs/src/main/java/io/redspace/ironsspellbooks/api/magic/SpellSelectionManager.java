// Stand-in for Iron's Spellbooks: SpellSelectionManager, only what the mod calls.
package io.redspace.ironsspellbooks.api.magic;

public class SpellSelectionManager {
    public static class SpellSelectionEvent {
    }
}
