package com.bk.arts.art;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Endurance (stomp brace) tracker: a damage-reduction guard window plus a
 * follow-up window.
 */
public final class StompTracker {

    /** 1.5s endurance window after the stomp. */
    public static final long GUARD_TICKS = 30;
    /** 1s to land the follow-up. */
    public static final long FOLLOWUP_TICKS = 20;
    /** Damage factor passed to the guard reduction. */
    private static final float DAMAGE_REDUCTION = 0.5F; // 50% damage

    /**
     * Player windows are keyed by UUID. NPC windows are keyed by entity in a weak map, so
     * discarded entities drop out without an explicit clear. The map is synchronized because
     * WeakHashMap is not thread-safe.
     */
    private static final Map<UUID, Long> GUARD_UNTIL = new ConcurrentHashMap<>();
    private static final java.util.Map<net.minecraft.world.entity.LivingEntity, Long> NPC_GUARD_UNTIL =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
    private static final Map<UUID, Long> FOLLOWUP_UNTIL = new ConcurrentHashMap<>();

    private StompTracker() {}

    /** Open the endurance guard window and the follow-up window for the player. */
    public static void onBraceReady(Player player) {
        onBraceReady((net.minecraft.world.entity.LivingEntity) player);
    }

    /** Entity-generic open (NPC stompers arm the guard, never the follow-up). */
    public static void onBraceReady(net.minecraft.world.entity.LivingEntity player) {
        // A player gets a 30-tick guard and a 20-tick follow-up window. Calling this again
        // restarts both from now.
        long now = player.level().getGameTime();
        UUID id = player.getUUID();
        if (player instanceof Player) {
            GUARD_UNTIL.put(id, now + GUARD_TICKS);
            FOLLOWUP_UNTIL.put(id, now + FOLLOWUP_TICKS);
        } else {
            // NPC stomper: endurance guard only, kept in its own map.
            NPC_GUARD_UNTIL.put(player, now + GUARD_TICKS);
        }
        // Stomp impact: sounds, endurance flash and ground particles.
        if (player.level() instanceof net.minecraft.server.level.ServerLevel level) {
            // Sounds, flash and particles are produced only on a server level.
            com.bk.arts.vfx.Sfx.play(level, player.getX(), player.getY(), player.getZ(),
                    yesman.epicfight.registry.entries.EpicFightSounds.ENDURACNE.get(),
                    player.getSoundSource(), 1.0f, 1.0f);
            com.bk.arts.vfx.Sfx.play(level, player.getX(), player.getY(), player.getZ(),
                    yesman.epicfight.registry.entries.EpicFightSounds.SLAM_LIGHT.get(),
                    SoundSource.BLOCKS, 0.4f, 0.8f);
            // Endurance activation: FLASH_WHITE entity-pairing packet, sent to trackers and self.
            if (player instanceof net.minecraft.server.level.ServerPlayer served) {
                enduranceFlash(served);
            }
            // Block particles under the feet as an impact cue.
            net.minecraft.core.BlockPos below = player.blockPosition().below();
            net.minecraft.world.level.block.state.BlockState ground = level.getBlockState(below);
            // No particles over air, or when particles are disabled in config.
            if (!ground.isAir() && !com.bk.arts.config.ArtConfig.disableParticles()) {
                // 24 block particles, 0.1 above the feet, spread 0.7 horizontally and 0.1
                // vertically, speed 0.12.
                level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                                net.minecraft.core.particles.ParticleTypes.BLOCK, ground),
                        player.getX(), player.getY() + 0.1, player.getZ(), 24, 0.7, 0.1, 0.7, 0.12);
            }
        }
    }

    /** Sends EF's FLASH_WHITE entity-pairing packet for the player. */
    private static void enduranceFlash(net.minecraft.server.level.ServerPlayer player) {
        yesman.epicfight.network.server.SPEntityPairingPacket packet =
                new yesman.epicfight.network.server.SPEntityPairingPacket(
                        player.getId(), yesman.epicfight.network.EntityPairingPacketTypes.FLASH_WHITE);
        // The order and types of these writes must match what the FLASH_WHITE handler reads.
        packet.buffer().writeInt(9);
        packet.buffer().writeInt(15);
        packet.buffer().writeInt(1);
        packet.buffer().writeBoolean(true);
        yesman.epicfight.network.EpicFightNetworkManager.sendToAllPlayerTrackingThisEntityWithSelf(
                packet, player);
    }

    /**
     * The deadline is inclusive: opened at 100, true through 120, false from 121. An expired entry
     * is removed on read; no entry means false.
     */
    public static boolean canFollowUp(Player player) {
        Long until = FOLLOWUP_UNTIL.get(player.getUUID());
        if (until != null && player.level().getGameTime() > until) {
            FOLLOWUP_UNTIL.remove(player.getUUID());
            return false;
        }
        return until != null;
    }

    /**
     * Consumes the window so that one stomp allows only one follow-up.
     */
    public static void closeFollowUp(Player player) {
        FOLLOWUP_UNTIL.remove(player.getUUID());
    }

    /**
     * NPC guard windows are not cleared here.
     */
    public static void clear(Player player) {
        UUID id = player.getUUID();
        GUARD_UNTIL.remove(id);
        FOLLOWUP_UNTIL.remove(id);
    }

    /** Reset all tracked windows. */
    public static void clearAll() {
        GUARD_UNTIL.clear();
        FOLLOWUP_UNTIL.clear();
        NPC_GUARD_UNTIL.clear();
    }

    /**
     * Reduces incoming damage while the victim's guard stamp is active; LOWEST priority
     * so other reductions apply first.
     */
    @net.neoforged.bus.api.SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void onHurt(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        net.minecraft.world.entity.LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) {
            return;
        }
        // Whether damage is reduced depends only on stampGuard; the tracked guard windows are not
        // consulted here.
        if (com.bk.arts.compat.LegacyCombatStats.stampGuard(victim)) {
            event.setAmount(com.bk.arts.compat.DamageBonusLink.apply(event,
                    event.getAmount(), 3, DAMAGE_REDUCTION));
        }
    }

    /** Expire stale player windows server-side (query methods also self-expire). */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onLivingTick(
            net.neoforged.neoforge.event.tick.EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.LivingEntity living) || living.level().isClientSide()) {
            return;
        }
        if (!(living instanceof Player player)) {
            return; // NPC guard windows are not expired here
        }
        UUID id = player.getUUID();
        long now = player.level().getGameTime();
        Long followUp = FOLLOWUP_UNTIL.get(id);
        // Strict comparison, the same as canFollowUp, so both agree on the last valid tick.
        if (followUp != null && now > followUp) {
            FOLLOWUP_UNTIL.remove(id);
        }
        // Also removes the entry when none exists or the deadline has passed. The deadline tick
        // itself still counts as guarding.
        if (!isGuarding(player, now)) {
            GUARD_UNTIL.remove(id);
        }
    }

    /** Whether the entity's guard window is still open. */
    private static boolean isGuarding(net.minecraft.world.entity.LivingEntity entity, long gameTime) {
        // Players are looked up by UUID; other entities by identity in the weak map.
        Long until = entity instanceof Player ? GUARD_UNTIL.get(entity.getUUID()) : NPC_GUARD_UNTIL.get(entity);
        return until != null && gameTime <= until;
    }
}
