// Stand-in for Minecraft: ClientLevel, the client's copy of the world the player sees.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -2048.0, -3.0E7, 3.0E7, 2048.0, 3.0E7);

    public ClientLevel(RegistryAccess registryAccess) {
        super(true, registryAccess);
    }

    public Iterable<Entity> entitiesForRendering() {
        return getEntities(null, EVERYWHERE, e -> true);
    }

    /** Recorded like any level's particle; on the displayed level the particle engine also makes it. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(particle, x, y, z, dx, dy, dz);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == this) minecraft.particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
