// Stand-in for the Epic Fight Poise addon: AnimationPoiseBonuses, only what the mod calls.
package com.epicfightaddon.api;

public class AnimationPoiseBonuses {
}
