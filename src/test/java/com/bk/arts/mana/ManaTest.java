package com.bk.arts.mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.client.ClientManaData;
import com.bk.arts.registry.ArtAttributes;
import com.bk.arts.scroll.ArtStamp;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.world.InteractionHand;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import standin.Host;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class ManaTest {
    /**
     * Refills stamina before each cast, so only mana can refuse it.
     */
    private static void cast(Host host) {
        var patch = EpicFightCapabilities.getEntityPatch(host.player, ServerPlayerPatch.class);
        patch.setStamina(patch.getMaxStamina());
        host.press(Game.artKey(host));
        host.tick();
        host.release(Game.artKey(host));
    }

    @Test
    void artPaysOrIsRefusedAndThePoolRegeneratesSyncsAndIsKept() throws Exception {
        Host host = Game.start();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ArtStamp.stamped(Game.weapon("greatsword"), "way_of_crucible"));
        host.tick(5);
        cast(host);
        assertTrue(Game.playing(host.player).contains("crucible"));
        // One cast from a full pool leaves 70. The tolerance allows for regeneration during the
        // tick.
        assertEquals(70, ManaPools.mana(host.player), 0.5);
        // The client bar must follow the server pool to within 1.
        assertEquals(ManaPools.mana(host.player), ClientManaData.display(), 1);
        // At the default 2 per second, 60 ticks give back about 6: 70 goes to 46, then 22, then
        // about 28, which is short of the 30 cost, so the last cast is refused.
        for (int i = 0; i < 3; i++) {
            host.tick(60);
            cast(host);
        }
        assertTrue(host.player.shownMessages.stream().anyMatch(m -> m.getString().equals("Not enough mana.")));
        assertFalse(Game.playing(host.player).contains("crucible"));
        assertTrue(ManaPools.mana(host.player) < 30);

        Path toml = FMLPaths.CONFIGDIR.get().resolve("bks_weapon_arts-arts.toml");
        // The replace only changes anything if the file still holds the default line exactly.
        // Otherwise the rate stays at 2 and the check below fails.
        Files.writeString(toml, Files.readString(toml).replace("regen_per_second = 2.0", "regen_per_second = 10.0"));
        host.reloadConfigs();
        float before = ManaPools.mana(host.player);
        host.tick(20);
        // 20 ticks are one second, so a rate of 10 adds exactly 10.
        assertEquals(before + 10, ManaPools.mana(host.player), 0.01);

        float kept = ManaPools.mana(host.player);
        host.respawn();
        host.leave();
        // Poisons the client value so the assertion proves the join sends a fresh sync.
        ClientManaData.set(-1);
        assertEquals(kept, ManaPools.mana(host.join("Tester")), 0.01);
        assertEquals(kept, ClientManaData.display(), 0.01);

        // A lowered maximum clamps the stored pool: raising it again gives no free refill.
        ArtsManaStore.restore(host.player, 100);
        host.player.getAttribute(ArtAttributes.MAX_MANA).setBaseValue(20);
        host.tick();
        host.player.getAttribute(ArtAttributes.MAX_MANA).setBaseValue(100);
        assertEquals(20, ManaPools.mana(host.player), 0.01);
    }
}
