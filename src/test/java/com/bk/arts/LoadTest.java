/*
 * Boots the mod once with no optional mods, then checks that it wrote its config files, put
 * entries into exactly the expected registries, gave the joined player its art skill, registered
 * its network payloads, and set up the client: key mappings, the mana bar layer, a renderer for
 * each of its entity types, a particle provider and an item property.
 */
package com.bk.arts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.network.ArtNetwork;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.vfx.registry.VfxParticles;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class LoadTest {
    @Test
    void writesConfigsFillsRegistriesAndSetsUpClient() throws IOException {
        // Game.start with no arguments clears the optional-mods property, points the run at a new
        // temp folder, starts the server and joins one player, so host.player is set for the skill
        // check below.
        Host host = Game.start();
        Path config = host.runDir.resolve("config");
        // The default arts config must map the longsword to the stomp art; this matches the exact
        // TOML text written to disk.
        assertTrue(Files.readString(config.resolve("bks_weapon_arts-arts.toml")).contains("longsword = \"stomp\""));
        assertTrue(Files.exists(config.resolve("bks_weapon_arts-skills.toml")));
        assertTrue(ArtConfig.SPEC.isLoaded() && SkillCostConfig.SPEC.isLoaded());

        // Registries that hold at least one id in the mod's namespace; the TreeSet sorts them so a
        // failure message is easy to read.
        Set<String> filled = new TreeSet<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (registry.keySet().stream().anyMatch(id -> id.getNamespace().equals(BKWeaponArts.MOD_ID))) {
                filled.add(registry.key().location().toString());
            }
        }
        // Set equality ignores order but fails on any extra or missing registry.
        assertEquals(Set.of("minecraft:item", "minecraft:creative_mode_tab", "minecraft:recipe_serializer",
                "minecraft:sound_event", "minecraft:entity_type", "minecraft:particle_type", "minecraft:attribute",
                "minecraft:data_component_type", "epicfight:skill"), filled);
        assertNotNull(EpicFightCapabilities.getEntityPatch(host.player, ServerPlayerPatch.class).getSkill(ArtSkillSlot.ART));
        assertNotNull(ArtAnimations.STOMP_BRACE.get());
        // Each payload name becomes a payload type through ArtNetwork.id; the name is the failure
        // message, so a missing payload is named.
        for (String payload : List.of("weapon_art", "stance", "mana_sync", "flight")) {
            assertTrue(NetworkRegistry.isRegistered(new CustomPacketPayload.Type<>(ArtNetwork.id(payload))), payload);
        }

        // List equality checks the order too, and Game.artKey reads index 0, so trigger_1 must
        // stay first.
        assertEquals(List.of("key.bks_weapon_arts.trigger_1", "key.bks_weapon_arts.trigger_2"),
                host.registration(RegisterKeyMappingsEvent.class).getMappings().stream().map(KeyMapping::getName).toList());
        assertTrue(host.registration(RegisterGuiLayersEvent.class).getLayers()
                .containsKey(ResourceLocation.fromNamespaceAndPath(BKWeaponArts.MOD_ID, "mana_bar")));
        var renderers = host.registration(EntityRenderersEvent.RegisterRenderers.class).getRenderers();
        // Every entity type in the mod's namespace needs a registered renderer; the id is the
        // failure message.
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (id.getNamespace().equals(BKWeaponArts.MOD_ID)) assertTrue(renderers.containsKey(type), id.toString());
        }
        // A non-null particle shows that the client can build the fire bead particle type.
        assertNotNull(Minecraft.getInstance().particleEngine.createParticle(VfxParticles.BEAD_FIRE.get(), 0, 65, 0, 0, 0, 0));
        assertNotNull(ItemProperties.getProperty(new ItemStack(ArtItems.ART_SCROLL.get()),
                ResourceLocation.fromNamespaceAndPath(BKWeaponArts.MOD_ID, "source")));
    }
}
