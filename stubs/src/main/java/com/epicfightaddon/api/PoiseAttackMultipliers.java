// Stand-in for the Epic Fight Poise addon: PoiseAttackMultipliers, only what the mod calls.
package com.epicfightaddon.api;

public class PoiseAttackMultipliers {
}
