/*
 * Registers the mod's four effect entity types, spike, vfx, surge and beam, in a deferred
 * entity-type register under the bks_weapon_arts namespace. Each is a MISC entity that the summon
 * command cannot create, is never written to saves and is immune to fire. They differ only in
 * hitbox size, client tracking range and update interval. None exists until register attaches the
 * register to the mod event bus.
 */
package com.bk.arts.vfx.registry;

import com.bk.arts.vfx.entity.BeamEntity;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.entity.VfxEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class WAEntities {

    /**
     * Declared before the holders so it is initialized before their register calls run.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "bks_weapon_arts");

    /**
     * Tracking range counts chunks, so clients see spikes out to 8 chunks; position updates go out
     * every 20 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpikeEntity>> SPIKE = ENTITIES.register(
            "spike",
            () -> EntityType.Builder.<SpikeEntity>of(SpikeEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .noSummon()
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("spike")
    );

    /**
     * Tracks at 12 chunks, between spike and the 16-chunk types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VfxEntity>> VFX = ENTITIES.register(
            "vfx",
            () -> EntityType.Builder.<VfxEntity>of(VfxEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .noSummon()
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(12)
                    .updateInterval(20)
                    .build("vfx")
    );

    /**
     * Surge alone has a 0.6 hitbox and an update interval of 1, so its position is sent to clients
     * every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SurgeEntity>> SURGE = ENTITIES.register(
            "surge",
            () -> EntityType.Builder.<SurgeEntity>of(SurgeEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.6F)
                    .noSummon()
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build("surge")
    );

    /**
     * Shares surge's 16-chunk range but keeps the small hitbox and the 20-tick update interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeamEntity>> BEAM = ENTITIES.register(
            "beam",
            () -> EntityType.Builder.<BeamEntity>of(BeamEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .noSummon()
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(20)
                    .build("beam")
    );

    /**
     * Attaching to the mod bus lets the registry event build all four types; before that, the
     * holders cannot be resolved.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
    }
}
