// Stand-in for Minecraft: the server level's chunk source; here only its entity tracker.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    ServerChunkCache(ServerLevel level) {
        this.chunkMap = new ChunkMap(level);
    }
}
