/*
 * Registers a heavy launch and a heavy impact sound in the bks_weapon_arts namespace and plays
 * them at a point in a server level. register(IEventBus) must attach the deferred register to the
 * mod bus before launch or impact runs, because each of them calls get on its holder. Both play at
 * full volume and normal pitch in the players category.
 */
package com.bk.arts.vfx;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holy launch and impact sounds for heavy holy arcs and explosions, registered as fixed-range
 * (32 block) events.
 */
public final class ReviewedHolySounds {
    private ReviewedHolySounds() {
    }

    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "bks_weapon_arts");

    /**
     * The event id reuses the registry name. The fixed range sets a 32-block hearing distance
     * instead of deriving it from volume.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createFixedRangeEvent(
                ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", name), 32.0F));
    }

    /**
     * These holders must stay below SOUNDS, since static fields initialise in order and register
     * needs SOUNDS already built.
     */
    private static final DeferredHolder<SoundEvent, SoundEvent> LAUNCH =
            register("reviewed.holy.launch.heavy");
    private static final DeferredHolder<SoundEvent, SoundEvent> IMPACT =
            register("reviewed.holy.impact.heavy");

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }

    public static void launch(ServerLevel level, Vec3 at) {
        play(level, at, LAUNCH.get());
    }

    public static void impact(ServerLevel level, Vec3 at) {
        play(level, at, IMPACT.get());
    }

    private static void play(ServerLevel level, Vec3 at, SoundEvent sound) {
        // A null player excludes no one, so every player in range hears it, including the caster.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
