// Stand-in for the Epic Fight Poise addon: ExternalHitPoise, only what the mod calls.
package com.epicfightaddon.api;

public class ExternalHitPoise {
}
