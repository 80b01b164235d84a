// Stand-in for Minecraft: Minecraft, the client singleton with its player, level, options and engines (set by the host).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds the client singleton whose engines the host ticks through tick, which sets up the camera
 * and advances particles and sounds.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private boolean pause;
    private final Window window = new Window(0L);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final BlockRenderDispatcher blockRenderer =
            new BlockRenderDispatcher(getTextureAtlas(TextureAtlas.LOCATION_BLOCKS));
    private final EntityRenderDispatcher entityRenderDispatcher =
            new EntityRenderDispatcher(gameRenderer.getMainCamera(), blockRenderer);

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        // Builds the instance on first request, whereas Minecraft's getInstance only returns what
        // its constructor stored.
        if (instance == null) new Minecraft();
        return instance;
    }

    /** The displayed level changes: particles of the old one are dropped. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        this.particleEngine.setLevel(level);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public boolean isPaused() {
        return pause;
    }

    public void setPaused(boolean pause) {
        this.pause = pause;
    }

    /** One client tick of the engines: the camera follows the player, particles and sounds advance. */
    public void tick() {
        if (player != null) {
            // Minecraft sets up the camera each rendered frame with partial ticks, not once per
            // tick.
            CameraType view = options.getCameraType();
            gameRenderer.getMainCamera().setup(player, !view.isFirstPerson(), view.isMirrored());
        }
        if (!pause) particleEngine.tick();
        soundManager.tick(pause);
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return atlases.computeIfAbsent(location, TextureAtlas::new)::getSprite;
    }
}
