// Stand-in for Minecraft: tracks which players see which entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class ChunkMap {
    // How far (in blocks) a player sees entities: 10 chunks of view distance.
    private static final double VIEW = 160.0;
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    // Other players in the level within view of the entity.
    public List<ServerPlayer> getPlayersWatching(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players())
            if (p != entity && Math.abs(p.getX() - entity.getX()) <= VIEW && Math.abs(p.getZ() - entity.getZ()) <= VIEW)
                out.add(p);
        return out;
    }
}
