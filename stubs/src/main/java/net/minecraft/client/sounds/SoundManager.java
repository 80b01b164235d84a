// Stand-in for Minecraft: SoundManager; plays nothing audible, keeps the sounds that play and ticks them.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        playing.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** One client tick: tickable sounds tick, stopped ones and finished one-shots leave. */
    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) playing.remove(sound);
            } else if (!sound.isLooping()) {
                playing.remove(sound);
            }
        }
    }

    /** The sounds playing now. */
    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }

    /** Every sound started since the game began, in order (for the host's report). */
    public List<SoundInstance> played() {
        return List.copyOf(played);
    }
}
