/*
 * Checks that VfxDensity.send scales the particle count by the product of nested withFactor
 * factors and sends nothing once particles are disabled in the config.
 */
package com.bk.arts.vfx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.bk.arts.Game;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Host;

class VfxDensityTest {
    @Test
    void nestedFactorsThinTheCountAndDisabledParticlesSendNothing() throws IOException {
        Host host = Game.start();
        int from = host.level.sent.size();
        Runnable send = () -> VfxDensity.send(host.level, ParticleTypes.FLAME, 0.5, 65, 0.5, 8, 0, 0, 0, 0);
        send.run();
        VfxDensity.withFactor(0.5, () -> {
            send.run();
            VfxDensity.withFactor(0.5, send);
        });
        VfxDensity.withFactor(0, send);
        send.run();
        // 8 at base, 4 at factor 0.5, 2 at 0.5 times 0.5; factor 0 adds no entry at all, and once
        // the scopes end the count is back to 8.
        assertEquals(List.of(8, 4, 2, 8), host.level.sent.subList(from, host.level.sent.size()).stream()
                .map(Level.Sent::count).toList());

        Path toml = FMLPaths.CONFIGDIR.get().resolve("bks_weapon_arts-arts.toml");
        Files.writeString(toml, Files.readString(toml).replace("disable_particles = false", "disable_particles = true"));
        host.reloadConfigs();
        send.run();
        // Still four entries past the start: the send made while particles are disabled added
        // nothing.
        assertEquals(from + 4, host.level.sent.size());
    }
}
