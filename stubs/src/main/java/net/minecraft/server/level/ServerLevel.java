// Stand-in for Minecraft: the server's level; particles sent to players are recorded on the level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server) {
        super(false, server.registryAccess());
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.players()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }

    // Sends count particles spread by (dx, dy, dz) to every player; returns how many players got them.
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        sent.add(new Sent("particle", particle, x, y, z, count, getGameTime()));
        // This counts every player; Minecraft counts only the players within 32 blocks.
        return players().size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        // Range and longDistance are ignored; Minecraft returns false beyond 32 blocks, or beyond
        // 512 with longDistance.
        if (player.serverLevel() != this) return false;
        sent.add(new Sent("particle", particle, x, y, z, count, getGameTime()));
        return true;
    }
}
