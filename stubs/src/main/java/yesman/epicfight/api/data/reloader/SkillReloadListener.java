// Stand-in for Epic Fight: SkillReloadListener, only what the mod calls.
package yesman.epicfight.api.data.reloader;

public class SkillReloadListener {
}
