// Stand-in for Iron's Spellbooks: AnimationHolder, only what the mod calls.
package io.redspace.ironsspellbooks.api.util;

public class AnimationHolder {
}
