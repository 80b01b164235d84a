/*
 * Checks the client key bindings against what the server plays. The second registered key mapping
 * taps into the stomp brace. A press held while the brace cannot act is kept and turns into the
 * attack when the key is let go. With elemental_strike stamped, a left click must send a
 * WeaponArtPacket carrying ATTACK_CLICK. One host is shared by both tests.
 */
package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.art.ArtInput;
import com.bk.arts.network.WeaponArtPacket;
import com.bk.arts.scroll.ArtStamp;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class ArtKeybindsTest {
    static Host host;

    @BeforeAll
    static void start() {
        host = Game.start();
    }

    @Test
    void secondKeyStompsAndAPressWhileBracingIsBufferedIntoTheFollowUp() {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, Game.weapon("longsword"));
        host.tick(40);
        // Index 1 is the second key mapping registered, so the test depends on registration order.
        KeyMapping v = host.registration(RegisterKeyMappingsEvent.class).getMappings().get(1);
        host.press(v);
        host.tick(2);
        host.release(v);
        host.tick(1);
        assertEquals("biped/arts/stomp_brace", Game.playing(host.player));
        host.press(v); // held while the brace cannot act yet: the press waits for it
        host.tick(2);
        assertEquals("biped/arts/stomp_brace", Game.playing(host.player));
        host.tick(6);
        host.release(v);
        // After eight ticks held, the release alone brings the stomp attack, with no tick in
        // between.
        assertEquals("biped/arts/stomp_attack", Game.playing(host.player));
    }

    @Test
    void leftClickIsSentWhileTheElementalStrikeApplies() {
        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                ArtStamp.stamped(Game.weapon("longsword"), "bks_weapon_arts:elemental_strike"));
        host.tick(2);
        // The network log keeps earlier sends, so only packets after this count are searched.
        int before = NetworkRegistry.sent().size();
        host.leftClick();
        host.tick(1);
        assertTrue(NetworkRegistry.sent().subList(before, NetworkRegistry.sent().size()).stream()
                .anyMatch(sent -> sent.payload() instanceof WeaponArtPacket packet && packet.input() == ArtInput.ATTACK_CLICK));
    }
}
