// Stand-in for Epic Fight: EpicFightSounds, Epic Fight's sound events (registered through EpicFightMod.init).
package yesman.epicfight.registry.entries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class EpicFightSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "epicfight");

    public static final DeferredHolder<SoundEvent, SoundEvent> ENDURACNE = sound("sfx.enduracne");
    public static final DeferredHolder<SoundEvent, SoundEvent> SLAM_LIGHT = sound("sfx.slam_light");

    private EpicFightSounds() {
    }

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("epicfight", name)));
    }
}
