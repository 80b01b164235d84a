// Stand-in for the Epic Fight Poise addon: StanceAttackMultipliers, only what the mod calls.
package com.epicfightaddon.api;

public class StanceAttackMultipliers {
}
