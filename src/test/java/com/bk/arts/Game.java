package com.bk.arts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import standin.Host;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Starts the mod in the stand-in host for one test class: a fresh run folder, the server and one player. */
public final class Game {
    private Game() {}

    public static Host start(String... optionalMods) {
        try {
            // Set just before Host.load so that load runs with this mod list and run folder.
            System.setProperty("standin.mods", String.join(",", optionalMods));
            // A new temporary folder on each start, so configs written by one test class are not
            // read by the next.
            System.setProperty("standin.run", Files.createTempDirectory("bks_weapon_arts").toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Host host = Host.load();
        host.startServer();
        host.join("Tester");
        return host;
    }

    /** An Epic Fight weapon of the category: greatsword, longsword, tachi, uchigatana, spear, sword, dagger, axe. */
    public static ItemStack weapon(String category) {
        // An unknown category gives the registry's default item (air) and so an empty stack, not
        // an exception.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("epicfight", category)));
    }

    /** The first art key (mouse button 4). */
    public static KeyMapping artKey(Host host) {
        // Index 0 is the first mapping registered; LoadTest pins that order as trigger_1, then
        // trigger_2.
        return host.registration(RegisterKeyMappingsEvent.class).getMappings().get(0);
    }

    /** The path of the animation the entity's server patch plays, or "" when none. */
    public static String playing(LivingEntity entity) {
        // Idle reads as the path "empty" in the tests; "" comes back only for no animation or one
        // without a registry name.
        var playing = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class)
                .getAnimator().getPlayerFor(null).getRealAnimation();
        return playing == null || playing.get().getRegistryName() == null ? "" : playing.get().getRegistryName().getPath();
    }
}
