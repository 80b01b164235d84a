// Stand-in for Iron's Spellbooks: its mod entry (registries, attributes, mana sync payload).
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    /** Host: construct with the mod bus when Iron's counts as loaded, before RegisterEvent is posted. */
    public IronsSpellbooks(IEventBus modBus) {
        SpellRegistry.REGISTRY.key(); // the spell registry exists before registries fill
        ItemRegistry.register(modBus);
        AttributeRegistry.register(modBus);
        modBus.addListener((RegisterPayloadHandlersEvent event) -> event.registrar("1")
                .playToClient(SyncManaPacket.TYPE, SyncManaPacket.STREAM_CODEC, SyncManaPacket::handle));
    }
}
