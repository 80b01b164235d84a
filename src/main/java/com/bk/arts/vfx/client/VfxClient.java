/*
 * Hooks the kernel's client visuals into NeoForge registration events: one method binds four
 * entity types to their renderer constructors, the other binds particle types to the providers
 * that build them; flight particles are registered first through FlightClient.
 */
package com.bk.arts.vfx.client;

import com.bk.arts.vfx.flight.FlightClient;
import com.bk.arts.vfx.registry.VfxParticles;
import com.bk.arts.vfx.registry.WAEntities;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client-side wiring owned by the VFX kernel itself: its entity renderers and particle
 * providers.
 */
public final class VfxClient {

    /**
     * Each constructor reference runs once per renderer context, so a renderer receives the
     * context it needs.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(WAEntities.SPIKE.get(), SpikeRenderer::new);
        event.registerEntityRenderer(WAEntities.VFX.get(), VfxRenderer::new);
        event.registerEntityRenderer(WAEntities.SURGE.get(), SurgeRenderer::new);
        event.registerEntityRenderer(WAEntities.BEAM.get(), BeamRenderer::new);
    }

    public static void registerParticles(RegisterParticleProvidersEvent event) {
        FlightClient.registerParticles(event);

        // Every bead type gets the same arc style, whichever bead it is.
        for (var bead : VfxParticles.BEADS) {
            event.registerSpriteSet(bead.get(), sprites -> new BeadParticle.Provider(
                    sprites, BeadParticle.Style.ARC));
        }
        for (var trail : VfxParticles.TRAILS) {
            event.registerSpriteSet(trail.get(), FireTrailParticle.Provider::new);
        }
        event.registerSpriteSet(VfxParticles.ASH.get(), AshParticle.Provider::new);
    }

    /**
     * The private constructor keeps this a holder of static methods only.
     */
    private VfxClient() {}
}
