// Stand-in for NeoForge: LivingIncomingDamageEvent, only what the mod calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingIncomingDamageEvent {
}
