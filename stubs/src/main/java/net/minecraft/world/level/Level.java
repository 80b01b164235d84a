// Stand-in for Minecraft: a world: entities, flat ground (solid below y=64) plus placed blocks, game time, sent sounds/particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public abstract class Level implements BlockGetter {
    public static final int GROUND_Y = 64;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final RegistryAccess registryAccess;
    private DamageSources damageSources;
    private long gameTime;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    // Everything sent through this level for players to see or hear, in order.
    public final List<Sent> sent = new ArrayList<>();

    // kind is "sound" or "particle"; what is the SoundEvent or ParticleOptions.
    public record Sent(String kind, Object what, double x, double y, double z, int count, long gameTime) {
    }

    protected Level(boolean isClientSide, RegistryAccess registryAccess) {
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    // One tick: advances game time and ticks every entity (the NeoForge entity-tick event may skip one).
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
        }
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = placed.get(pos.immutable());
        if (state != null) return state;
        // Blocks come from the placed map over a flat world, stone below GROUND_Y and air from it
        // up; Minecraft reads the block from the loaded chunk.
        return (pos.getY() < GROUND_Y ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored and the result is always true, with no neighbour updates or client
        // sync; Minecraft's setBlock does those and returns false when nothing changed.
        placed.put(pos.immutable(), state);
        return true;
    }

    // The whole flat world is loaded.
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    // World-space collision shapes of the blocks touching the box.
    public Iterable<VoxelShape> getBlockCollisions(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (!shape.isEmpty()) shapes.add(shape.move(x, y, z));
                }
        return shapes;
    }

    // Walks the blocks along the ray (Amanatides-Woo) and returns the first collider face hit.
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from, to = context.to;
        Vec3 d = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int ex = (int) Math.floor(to.x), ey = (int) Math.floor(to.y), ez = (int) Math.floor(to.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.x, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.y,
                tdz = sz == 0 ? Double.MAX_VALUE : sz / d.z;
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (from.x - x) : from.x - x);
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (from.y - y) : from.y - y);
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (from.z - z) : from.z - z);
        for (int guard = 0; guard < 4096; guard++) {
            // Every block is tested by its collision shape and fluids are never hit, whatever
            // modes the ClipContext asks for; Minecraft picks the shape and fluid handling by
            // those modes.
            BlockHitResult hit = clipBlock(new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tmx > 1 && tmy > 1 && tmz > 1) break;
            if (tmx < tmy && tmx < tmz) {
                x += sx;
                tmx += tdx;
            } else if (tmy < tmz) {
                y += sy;
                tmy += tdy;
            } else {
                z += sz;
                tmz += tdz;
            }
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, nearest(back.x, back.y, back.z), BlockPos.containing(to.x, to.y, to.z));
    }

    @Nullable
    private BlockHitResult clipBlock(BlockPos pos, Vec3 from, Vec3 to) {
        VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        for (AABB box : shape.move(pos.getX(), pos.getY(), pos.getZ()).toAabbs()) {
            double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
            double[] o = {from.x, from.y, from.z}, dir = {to.x - from.x, to.y - from.y, to.z - from.z};
            double t0 = 0, t1 = 1;
            int axis = -1;
            boolean miss = false;
            for (int i = 0; i < 3 && !miss; i++) {
                if (Math.abs(dir[i]) < 1e-12) {
                    miss = o[i] < lo[i] || o[i] > hi[i];
                    continue;
                }
                double a = (lo[i] - o[i]) / dir[i], b = (hi[i] - o[i]) / dir[i];
                double near = Math.min(a, b);
                if (near > t0) {
                    t0 = near;
                    axis = i;
                }
                t1 = Math.min(t1, Math.max(a, b));
                miss = t0 > t1;
            }
            if (miss || t0 >= bestT) continue;
            bestT = t0;
            Direction face = axis < 0 ? nearest(-dir[0], -dir[1], -dir[2]) : switch (axis) {
                case 0 -> dir[0] > 0 ? Direction.WEST : Direction.EAST;
                case 1 -> dir[1] > 0 ? Direction.DOWN : Direction.UP;
                default -> dir[2] > 0 ? Direction.NORTH : Direction.SOUTH;
            };
            best = new BlockHitResult(from.lerp(to, t0), face, pos.immutable(), false);
        }
        return best;
    }

    // The face direction closest to the given vector.
    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ay >= ax && ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----

    // Adds the entity unless a listener of NeoForge's join event cancels it.
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    // Called by Entity.discard().
    public void removeEntity(Entity entity) {
        if (entities.remove(entity) && isClientSide) entity.onClientRemoval();
    }

    public List<Entity> getAllEntities() {
        return Collections.unmodifiableList(entities);
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e)))
                out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    // ---- sounds and particles ----

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound,
                          SoundSource source, float volume, float pitch) {
        // Recorded for every call, ignoring the excluded player, source, volume and pitch;
        // Minecraft sends the sound only to nearby players other than the excluded one.
        sent.add(new Sent("sound", sound, x, y, z, 1, gameTime));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Recorded on either side; in Minecraft the server level's addParticle draws nothing, and
        // only the client level shows particles.
        sent.add(new Sent("particle", particle, x, y, z, 1, gameTime));
    }
}
