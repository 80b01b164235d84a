// Stand-in for Iron's Spellbooks: CastResult, only what the mod calls.
package io.redspace.ironsspellbooks.api.spells;

public class CastResult {
    public static class Type<T> {
    }
}
