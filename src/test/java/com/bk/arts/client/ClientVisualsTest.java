/*
 * Checks what the client draws for the arts: effect entities, the spectral blade growing in hand
 * during a charge, the fade of a bead particle near the camera, trail colours and the mana bar's
 * width. One host serves every test, and settle puts the camera back to first person and waits 60
 * ticks after each test, so one test's casts and effects have ended before the next. Tests capture
 * output through recording sinks: buffers per entity type, a VertexConsumer keeping the last
 * alpha, reflection on Particle colour fields, or a GuiGraphics that logs blit widths.
 */
package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.bk.arts.Game;
import com.bk.arts.art.ArtAnimations;
import com.bk.arts.mana.ManaPools;
import com.bk.arts.registry.ArtAttributes;
import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.ArtEffects;
import com.bk.arts.vfx.client.BeadParticle;
import com.bk.arts.vfx.effect.Art;
import com.bk.arts.vfx.registry.VfxParticles;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.client.particle.AbstractTrailParticle;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class ClientVisualsTest {
    static Host host;
    static final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        host = Game.start();
    }

    /** Lets the last cast and its effects end, so each test starts afresh. */
    @AfterEach
    void settle() {
        // The tests that switch to third person do not switch back themselves; this reset does it
        // for them.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        host.tick(60);
    }

    @Test
    void theFourEntityRenderersDrawTheClientMirrors() {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, Game.weapon("longsword"));
        host.tick(2);
        // The lance waits for the release of the thrust the caster plays, as a thrown art does.
        EpicFightCapabilities.getEntityPatch(host.player, ServerPlayerPatch.class)
                .playAnimationSynchronized(ArtAnimations.IMPALING_THRUST, 0F);
        // The three arts are each cast with the same two numeric arguments; together with the
        // thrust they must bring up entities of the four types checked below.
        for (Art art : List.of(Art.LASER, Art.SUNDERING, Art.SPIRIT_ORB)) ArtEffects.play(host.player, art, 1F, 2.0);
        Map<String, BufferBuilder> drawn = new TreeMap<>();
        // For 20 ticks every entity in the client level is rendered relative to the camera.
        // Buffers are keyed by entity type path, made on first use and then reused, so the check
        // sees the vertices drawn over all ticks.
        for (int t = 0; t < 20; t++) {
            host.tick();
            Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
            for (Entity e : host.clientLevel.entitiesForRendering()) {
                String type = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath();
                mc.getEntityRenderDispatcher().render(e, e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z,
                        e.getYRot(), 1F, new PoseStack(), rt -> drawn.computeIfAbsent(type, k -> new BufferBuilder()), 0xF000F0);
            }
        }
        // Each of the four types must have been drawn with at least one vertex.
        for (String type : List.of("beam", "spike", "surge", "vfx")) {
            assertTrue(drawn.containsKey(type) && drawn.get(type).vertexCount() > 0, type + " drawn");
        }
    }

    @Test
    void carianPiercerChargeDrawsTheSpectralBladeGrowingInHand() {
        // The camera goes behind the player for this test; settle puts it back afterwards.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                ArtStamp.stamped(Game.weapon("greatsword"), "bks_weapon_arts:carian_piercer"));
        // Restoring 1000 fills the pool; the mana bar test shows that much leaves mana at its
        // maximum.
        ManaPools.restore(host.player, 1000);
        host.tick(3);
        List<String> drawn = new ArrayList<>();
        for (int t = 0; t < 60; t++) {
            // The art key is held from tick 1 to tick 20, a 19-tick charge.
            if (t == 1) host.press(Game.artKey(host));
            if (t == 20) host.release(Game.artKey(host));
            host.tick();
            // The record of drawn items is cleared before each frame, so only that frame's draws
            // are read.
            RenderItemBase.drawn().clear();
            host.renderFrame();
            for (RenderItemBase.Drawn d : RenderItemBase.drawn()) {
                if (d.entitypatch().getOriginal() != host.localPlayer || d.hand() != InteractionHand.MAIN_HAND) continue;
                // The item path plus BLADE_SIZE, when present, names what was drawn. A name is
                // added only when it differs from the last one, so the list records changes:
                // greatsword, then spectral_greatsword at sizes 0 to 3, then greatsword after the
                // release.
                Integer size = d.stack().get(ArtDataComponents.BLADE_SIZE.get());
                String item = BuiltInRegistries.ITEM.getKey(d.stack().getItem()).getPath() + (size == null ? "" : " " + size);
                if (drawn.isEmpty() || !drawn.get(drawn.size() - 1).equals(item)) drawn.add(item);
            }
        }
        assertEquals(List.of("greatsword", "spectral_greatsword 0", "spectral_greatsword 1", "spectral_greatsword 2",
                "spectral_greatsword 3", "greatsword"), drawn);
    }

    /**
     * Set by the recorder's setColor to the last alpha passed. It is reset to -1 before each
     * render, so a render that sets no colour reads as -1.
     */
    float alpha;

    @Test
    void beadParticleFadesBetweenTheThirdPersonCameraAndThePlayer() {
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        host.tick(2);
        Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 body = host.localPlayer.position().add(0, 1, 0);
        VertexConsumer recorder = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { return this; }
            public VertexConsumer setColor(float r, float g, float b, float a) { alpha = a; return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setOverlay(int o) { return this; }
            public VertexConsumer setLight(int l) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
        float[] seen = new float[2];
        // One bead sits 60% of the way from the camera's eye to the body, between them; the other
        // sits 3 blocks to the side of the body, off that line.
        Vec3[] at = {eye.lerp(body, 0.6), body.add(3, 0, 0)};
        for (int i = 0; i < 2; i++) {
            Particle bead = mc.particleEngine.createParticle(VfxParticles.BEAD_FIRE.get(), at[i].x, at[i].y, at[i].z, 0, 0, 0);
            assertTrue(bead instanceof BeadParticle);
            alpha = -1;
            bead.render(recorder, mc.gameRenderer.getMainCamera(), 1F);
            seen[i] = alpha;
        }
        // The bead off the line keeps full alpha 1; the one between camera and player must fade to
        // between 0 and 0.5.
        assertEquals(1F, seen[1], 1e-4F);
        assertTrue(seen[0] >= 0 && seen[0] < 0.5F, "faded to " + seen[0]);
    }

    @Test
    void vortexAttackTrailIsGold() throws ReflectiveOperationException {
        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                ArtStamp.stamped(Game.weapon("greatsword"), "bks_weapon_arts:vortex"));
        ManaPools.restore(host.player, 1000);
        host.tick(2);
        host.press(Game.artKey(host));
        // The key is held for 30 ticks; the first trail particle found is then read by reflection,
        // because the colour fields on Particle are opened with setAccessible.
        host.tick(30);
        host.release(Game.artKey(host));
        Particle trail = mc.particleEngine.particles().stream()
                .filter(p -> p instanceof AbstractTrailParticle).findFirst().orElse(null);
        assertNotNull(trail);
        List<Float> rgba = new ArrayList<>();
        for (String name : List.of("rCol", "gCol", "bCol", "alpha")) {
            Field f = Particle.class.getDeclaredField(name);
            f.setAccessible(true);
            rgba.add(f.getFloat(trail));
        }
        // Gold here means red 1.0, green 0.9 and blue 0.55, with alpha 0.25.
        assertEquals(List.of(1.0F, 0.9F, 0.55F, 0.25F), rgba);
    }

    @Test
    void markedClipTrailTakesTheHeldWeaponsTrailColour() throws ReflectiveOperationException {
        ItemStack sword = Game.weapon("greatsword");
        // A renderer with a red trail (1.0, 0.1, 0.1) is registered for the greatsword item, so a
        // trail that takes the held weapon's colour shows up red.
        RenderEngine.getInstance().registerItemRenderer(sword.getItem(), new RenderItemBase(
                TrailInfo.PREVIEWER_DEFAULT_TRAIL.unpackAsBuilder().r(1.0F).g(0.1F).b(0.1F).create()));
        host.player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        host.tick(2);
        List<List<Float>> rgb = new ArrayList<>();
        // IMPALING_THRUST must take the weapon's red; GS_STANCE_ATTACK1 keeps its own colour
        // (0.92, 0.95, 1.0), as the final assertion requires.
        for (var clip : List.of(ArtAnimations.IMPALING_THRUST, ArtAnimations.GS_STANCE_ATTACK1)) {
            EpicFightCapabilities.getEntityPatch(host.player, ServerPlayerPatch.class).playAnimationSynchronized(clip, 0F);
            host.tick(2);
            Particle trail = mc.particleEngine.particles().stream()
                    .filter(p -> p instanceof AbstractTrailParticle).reduce((a, b) -> b).orElseThrow();
            List<Float> seen = new ArrayList<>();
            for (String name : List.of("rCol", "gCol", "bCol")) {
                Field f = Particle.class.getDeclaredField(name);
                f.setAccessible(true);
                seen.add(f.getFloat(trail));
            }
            rgb.add(seen);
            // Sixty ticks let this trail die out before the next clip is played.
            host.tick(60);
        }
        assertEquals(List.of(List.of(1.0F, 0.1F, 0.1F), List.of(0.92F, 0.95F, 1.0F)), rgb);
    }

    @Test
    void manaBarDrawsTheShareOfManaLeftOfTheServersMaximum() {
        List<Integer> widths = new ArrayList<>();
        // blit is overridden to record only the width of each quad; nothing is drawn.
        GuiGraphics gui = new GuiGraphics(mc, mc.renderBuffers().bufferSource()) {
            @Override
            public void blit(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int tw, int th) {
                widths.add(w);
            }
        };
        var layer = host.registration(RegisterGuiLayersEvent.class).getLayers()
                .get(ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "mana_bar"));
        ManaPools.restore(host.player, 1000);
        host.tick();
        layer.render(gui, DeltaTracker.ONE);
        // At full mana the layer makes no blit at all.
        assertEquals(List.of(), widths, "nothing drawn at full mana");
        ManaPools.tryConsume(host.player, ManaPools.maxMana(host.player) / 2);
        host.tick();
        layer.render(gui, DeltaTracker.ONE);
        // With half the maximum spent there are two blits: a width of 118, then 59, which is half
        // of 118.
        assertEquals(List.of(118, 59), widths);

        // The client's maximum follows the server's max_mana attribute, raised and lowered.
        widths.clear();
        var maxMana = host.player.getAttribute(ArtAttributes.MAX_MANA);
        maxMana.setBaseValue(160);
        ManaPools.restore(host.player, 1000);
        ManaPools.tryConsume(host.player, 40);
        host.tick();
        layer.render(gui, DeltaTracker.ONE);
        // With a maximum of 160 and 40 spent, 120 is left, so the second width is (int) (118 × 120
        // / 160) = (int) 88.5 = 88.
        assertEquals(List.of(118, (int) (118F * 120 / 160)), widths);
        maxMana.setBaseValue(100);
        host.tick();
        // Lowering the base back to 100 must reach the client player's attribute within one tick.
        assertEquals(100, mc.player.getAttributeValue(ArtAttributes.MAX_MANA));
    }
}
