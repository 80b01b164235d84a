/*
 * Wires the mod together at load time. The constructor registers two common TOML configs, then
 * registers the skill slot, the art style enum, animations, portable arts, preset hooks,
 * attributes, sound sets, data components, items, recipes, entities, particles, the Iron's
 * integration and network handling, mostly on the mod bus. Game-bus subscribers are attached in
 * registerGameBus. Client-only listeners are attached only on the physical client. Common setup
 * later registers the poise bonuses and roster protection, after registration has finished.
 */
package com.bk.arts;

import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.ArtPresetHooks;
import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.art.ArtStyles;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.StompTracker;
import com.bk.arts.client.ArtClientEvents;
import com.bk.arts.client.ArtKeybinds;
import com.bk.arts.client.ArtScrollProperties;
import com.bk.arts.client.IronsScrollAppearance;
import com.bk.arts.client.ManaBarOverlay;
import com.bk.arts.compat.MagicParticlesLink;
import com.bk.arts.compat.PoiseArtBonuses;
import com.bk.arts.compat.RosterProtection;
import com.bk.arts.compat.irons.IronsArtIntegration;
import com.bk.arts.compat.irons.ScrollRepair;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.mana.ArtsManaStore;
import com.bk.arts.mana.ManaPools;
import com.bk.arts.mana.SkillManaHandler;
import com.bk.arts.network.ArtNetwork;
import com.bk.arts.portable.ArtSequencer;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.PortableErArts;
import com.bk.arts.portable.PortableNightfallArts;
import com.bk.arts.registry.ArtAttributes;
import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtLoot;
import com.bk.arts.scroll.ArtRecipes;
import com.bk.arts.scroll.NativeArtAssignments;
import com.bk.arts.vfx.ArtEffects;
import com.bk.arts.vfx.BladeGather;
import com.bk.arts.vfx.ReviewedChargeSounds;
import com.bk.arts.vfx.ReviewedDeathSounds;
import com.bk.arts.vfx.ReviewedFireSounds;
import com.bk.arts.vfx.ReviewedHolySounds;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.StanceArtFiring;
import com.bk.arts.vfx.client.VfxClient;
import com.bk.arts.vfx.effect.AimLock;
import com.bk.arts.vfx.flight.FlightParticles;
import com.bk.arts.vfx.registry.VfxParticles;
import com.bk.arts.vfx.registry.WAEntities;
import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.slf4j.Logger;

import yesman.epicfight.world.capabilities.item.Style;

/**
 * bk's weapon arts — mod entry point: configs, registries and event subscribers.
 */
@Mod(BKWeaponArts.MOD_ID)
public class BKWeaponArts {

    public static final String MOD_ID = "bks_weapon_arts";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BKWeaponArts(IEventBus modBus, ModContainer container) {
        // Two separate COMMON config files are registered, but only ArtConfig gets an onModConfig
        // listener in this class; SkillCostConfig has no listener here.
        container.registerConfig(ModConfig.Type.COMMON, ArtConfig.SPEC, "bks_weapon_arts-arts.toml");
        modBus.addListener(ArtConfig::onModConfig);
        container.registerConfig(ModConfig.Type.COMMON, SkillCostConfig.SPEC, "bks_weapon_arts-skills.toml");

        ArtSkillSlot.register();
        // Registering ArtStyles under MOD_ID makes constants such as ArtStyles.STANCE, which
        // ArtPresetHooks attaches to weapon builders, usable as Epic Fight Style values.
        Style.ENUM_MANAGER.registerEnumCls(MOD_ID, ArtStyles.class);
        ArtAnimations.init(modBus);
        PortableArts.register(modBus);
        PortableNightfallArts.registerEvents();
        PortableErArts.registerEvents();
        // Stance presets applied through Epic Fight's weapon capability preset registry event.
        ArtPresetHooks.init();
        ArtAttributes.register(modBus);
        ReviewedFireSounds.register(modBus);
        ReviewedChargeSounds.register(modBus);
        ReviewedDeathSounds.register(modBus);
        ReviewedHolySounds.register(modBus);
        ReviewedIgnitionSounds.register(modBus);
        ReviewedSkillSounds.register(modBus);
        // Data components before items.
        ArtDataComponents.register(modBus);
        ArtItems.register(modBus);
        ArtRecipes.register(modBus);
        WAEntities.register(modBus);
        VfxParticles.register(modBus);
        FlightParticles.register(modBus);
        IronsArtIntegration.register(modBus);
        // ScrollRepair is subscribed on the game bus straight from the constructor rather than
        // inside registerGameBus, but it is registered just as unconditionally.
        NeoForge.EVENT_BUS.register(ScrollRepair.class);
        ArtNetwork.register(modBus);

        // commonSetup does not run here; it runs when FML later posts FMLCommonSetupEvent on the
        // mod bus.
        modBus.addListener(this::commonSetup);
        registerGameBus();
        // Keyed on the physical distribution, so a dedicated server never registers the keybind,
        // overlay, model and renderer listeners.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registerClient(modBus);
        }
    }

    private static void registerGameBus() {
        NeoForge.EVENT_BUS.register(StompTracker.class);
        NeoForge.EVENT_BUS.register(StanceTracker.class);
        NeoForge.EVENT_BUS.register(ArtLoot.class);
        NeoForge.EVENT_BUS.register(ArtSequencer.class);
        NeoForge.EVENT_BUS.register(ArtEffects.class);
        NeoForge.EVENT_BUS.register(BladeGather.class);
        NeoForge.EVENT_BUS.register(StanceArtFiring.class);
        NeoForge.EVENT_BUS.register(AimLock.class);
        // The mana store is conditional, but SkillManaHandler below is registered in both cases.
        if (!ManaPools.ironsLoaded()) {
            // Own mana store only when Iron's Spells is absent.
            NeoForge.EVENT_BUS.register(ArtsManaStore.class);
        }
        NeoForge.EVENT_BUS.register(SkillManaHandler.class);
        // Invalidate the cached native-art assignments whenever tags reload.
        NeoForge.EVENT_BUS.addListener((TagsUpdatedEvent e) ->
                NativeArtAssignments.invalidate());
    }

    /**
     * Mod-bus listeners cover keybind, overlay, item property, model, baking, renderer and
     * particle registration; the two classes registered afterwards handle per-tick client game
     * events, and MagicParticlesLink.wire runs last.
     */
    private static void registerClient(IEventBus modBus) {
        modBus.addListener(ArtKeybinds::register);
        modBus.addListener(ManaBarOverlay::onRegisterOverlays);
        modBus.addListener(ArtScrollProperties::register);
        modBus.addListener(IronsScrollAppearance::registerModels);
        modBus.addListener(IronsScrollAppearance::bake);
        modBus.addListener(VfxClient::registerRenderers);
        modBus.addListener(VfxClient::registerParticles);
        NeoForge.EVENT_BUS.register(ArtKeybinds.class);
        NeoForge.EVENT_BUS.register(ArtClientEvents.class);
        MagicParticlesLink.wire();
    }

    /**
     * Runs once registries are built, so the poise bonuses and roster protection can reference
     * registered content.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        PoiseArtBonuses.register();
        RosterProtection.register();
    }
}
