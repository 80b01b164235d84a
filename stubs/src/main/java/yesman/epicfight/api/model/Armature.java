// Stand-in for Epic Fight: Armature, only what the mod calls.
package yesman.epicfight.api.model;

public class Armature {
}
