// Stand-in for Epic Fight: Armatures, only what the mod calls.
package yesman.epicfight.gameasset;

public class Armatures {
}
