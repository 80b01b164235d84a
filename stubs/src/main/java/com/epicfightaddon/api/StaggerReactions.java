// Stand-in for the Epic Fight Poise addon: StaggerReactions, only what the mod calls.
package com.epicfightaddon.api;

public class StaggerReactions {
}
