/*
 * Draws a GUI layer, registered above all others, that shows the local player's mana as a tinted
 * bar just under Epic Fight's stamina position. Nothing is drawn when Iron's Spells is loaded, the
 * GUI is hidden, or the player is missing, dead or not in Epic Fight mode. It is also skipped when
 * maximum mana is zero or less, or when mana is full. The bar is two blits from the battle icon
 * sheet: a full-width background and a foreground clipped to the mana fraction.
 */
package com.bk.arts.client;

import com.bk.arts.mana.ManaPools;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

import yesman.epicfight.api.utils.math.Vec2i;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.config.ClientConfig;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/// Draws a mana bar below the stamina bar when Iron's Spells is not loaded.
public final class ManaBarOverlay implements LayeredDraw.Layer {
    private static final ResourceLocation BATTLE_ICON = ResourceLocation.fromNamespaceAndPath(
            "epicfight", "textures/gui/battle_icons.png");
    private static final float TINT_R = 0.45F;
    private static final float TINT_G = 0.65F;
    private static final float TINT_B = 1.0F;
    /**
     * The tint and alpha are applied through the shader colour, so both strips are drawn as a
     * faint blue.
     */
    private static final float ALPHA = 0.25F;
    private static final int Y_OFFSET = 5;
    public static final ManaBarOverlay INSTANCE = new ManaBarOverlay();

    private ManaBarOverlay() {
    }

    public static void onRegisterOverlays(RegisterGuiLayersEvent event) {
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", "mana_bar"), INSTANCE);
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (ManaPools.ironsLoaded()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null || !mc.player.isAlive()) return;

        LocalPlayerPatch patch = EpicFightCapabilities.getCachedLocalPlayerPatch();
        if (patch == null || patch.getPlayerMode() != PlayerPatch.PlayerMode.EPICFIGHT) return;

        float maxMana = ManaPools.maxMana(mc.player);
        if (maxMana <= 0) return;
        // The displayed value is capped at the maximum. For example, display 30 with maximum 100
        // gives progress 0.3, a drawn width of (int)(118 × 0.3) = 35 and a source width of
        // (int)(237 × 0.3) = 71.
        float mana = Math.min(ClientManaData.display(), maxMana);
        if (mana >= maxMana) return;
        Vec2i pos = ClientConfig.getStaminaPosition();
        int x = pos.x;
        int y = pos.y + Y_OFFSET;
        float progress = Math.max(0.0F, mana / maxMana);
        RenderSystem.setShaderColor(TINT_R, TINT_G, TINT_B, ALPHA);
        // The 237×9 source region at v 38 of the 255×255 sheet is scaled into a 118×4 screen
        // strip; the foreground uses v 47.
        graphics.blit(BATTLE_ICON, x, y, 118, 4, 0.0F, 38.0F, 237, 9, 255, 255);
        graphics.blit(BATTLE_ICON, x, y, (int)(118.0F * progress), 4, 0.0F, 47.0F,
                (int)(237.0F * progress), 9, 255, 255);

        // Resets the shader colour so that later layers do not inherit the tint.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
