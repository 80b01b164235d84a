/*
 * Casts arts in play and checks what their effects leave behind: damage and knockback from a full
 * vortex slam whose landing reaches the client as particles, a vacuum slash surge that hits by
 * magic and shows on the client, and a cursed blood slice that sets a zombie on fire. cast equips
 * the stamped weapon, tops mana up to 1000 and holds the art key for the given ticks, with no tick
 * after release. settle clears zombies and waits out each cast on the shared host.
 */
package com.bk.arts.vfx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.StreamSupport;

import com.bk.arts.Game;
import com.bk.arts.mana.ManaPools;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightParticle;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class ArtEffectsTest {
    static Host host;

    @BeforeAll
    static void start() {
        host = Game.start();
    }

    /** Lets the last cast end and clears its zombies, so each test starts afresh. */
    @AfterEach
    void settle() {
        List.copyOf(host.level.getAllEntities()).forEach(e -> { if (e instanceof Zombie) e.discard(); });
        host.tick(40);
    }

    static void cast(String weapon, String art, int hold) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                ArtStamp.stamped(Game.weapon(weapon), "bks_weapon_arts:" + art));
        ManaPools.restore(host.player, 1000);
        host.tick(3);
        host.press(Game.artKey(host));
        host.tick(hold);
        host.release(Game.artKey(host));
    }

    @Test
    void fullVortexSlamHurtsAndPushesAndItsLandingBecomesClientParticles() {
        var zombie = host.spawn(EntityType.ZOMBIE, 2.5, 64, 3.5); // beside the swing, inside the slam
        // Only packets sent after this count are searched, since the list also holds those of
        // earlier tests.
        int sent = NetworkRegistry.sent().size();
        // A 30-tick hold for the full slam.
        cast("greatsword", "vortex", 30);
        host.tick(20);
        assertTrue(zombie.getHealth() < 20);
        // The zombie spawned at z 3.5, so z above 4.5 means it was pushed more than a block
        // further.
        assertTrue(zombie.getZ() > 4.5, "pushed away from the slam");
        // Looks among the new sends for a delivered FlightPacket of kind LANDING.
        assertTrue(NetworkRegistry.sent().stream().skip(sent).anyMatch(s -> s.delivered()
                && s.payload() instanceof FlightPacket p && p.kind == FlightPacket.Kind.LANDING));
        assertTrue(Minecraft.getInstance().particleEngine.particles().stream().anyMatch(p -> p instanceof FlightParticle));
    }

    @Test
    void vacuumSlashLoosesASurgeThatHurtsByMagic() {
        var zombie = host.spawn(EntityType.ZOMBIE, 0.5, 64, 5.5);
        // Marks where this cast's damage log entries begin.
        int log = host.damageLog.size();
        cast("greatsword", "vacuum_slash", 2);
        // Nineteen ticks in, the surge should exist on the server and be mirrored in the client
        // level.
        host.tick(19);
        assertTrue(host.level.getAllEntities().stream().anyMatch(e -> e instanceof SurgeEntity));
        assertTrue(StreamSupport.stream(host.clientLevel.entitiesForRendering().spliterator(), false)
                .anyMatch(e -> e instanceof SurgeEntity), "mirrored on the client");
        host.tick(5);
        // An entry names the zombie by type and id and ends with the damage type indirectMagic.
        assertTrue(host.damageLog.subList(log, host.damageLog.size()).stream().anyMatch(d ->
                d.startsWith("minecraft:zombie #" + zombie.getId()) && d.endsWith("(indirectMagic)")));
    }

    @Test
    void cursedBloodSliceAfterSlashSetsWhoStandsInItOnFire() {
        var zombie = host.spawn(EntityType.ZOMBIE, 0.5, 64, 2.6);
        cast("longsword", "cursed_blood_slice", 2);
        host.tick(30);
        assertTrue(zombie.getHealth() < 20);
        // Remaining fire ticks above zero show the zombie is burning.
        assertTrue(zombie.getRemainingFireTicks() > 0);
    }
}
