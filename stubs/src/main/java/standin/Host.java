// Stand-in for NeoForge's loader and a Minecraft server and client: loads the mods on the class path and drives them.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.JeiStandIn;
import io.redspace.ironsspellbooks.IronsSpellbooks;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.PatchedItemInHandLayer;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Does for the mods what NeoForge's loader and an integrated (single-player) Minecraft would, and no more:
 * loads each mod found by its {@code META-INF/neoforge.mods.toml}, starts a server with one flat level, joins
 * players (a {@link ServerPlayer} and the {@link LocalPlayer} that mirrors it), ticks both sides, and feeds keys,
 * clicks and chat commands. Which optional mods count as loaded is the system property {@code standin.mods};
 * the run folder is {@code standin.run} (default {@code run}). The mods' mixins are applied by {@link MixinAgent}.
 */
public final class Host {
    /** Vanilla chest loot tables, posted to {@link LootTableLoadEvent} when the server starts. */
    private static final List<String> CHEST_TABLES = List.of("chests/simple_dungeon", "chests/abandoned_mineshaft",
            "chests/desert_pyramid", "chests/village/village_weaponsmith", "chests/ancient_city",
            "chests/end_city_treasure", "chests/spawn_bonus_chest");

    public final IEventBus modBus = new EventBus("mod");
    public final Path runDir;
    public final List<Object> mods = new ArrayList<>();
    public final List<ModContainer> containers = new ArrayList<>();
    public final List<Class<?>> classes = new ArrayList<>();
    public final Map<ResourceLocation, JsonObject> data = new LinkedHashMap<>();
    public final RecipeManager recipes = new RecipeManager();
    public final Map<ResourceLocation, LootTable> lootTables = new LinkedHashMap<>();
    public final List<String> damageLog = new ArrayList<>();
    public final Map<Class<? extends Event>, Object> registrations = new HashMap<>();
    public JeiStandIn jei;
    public Commands commands;
    public MinecraftServer server;
    public ServerLevel level;
    public ClientLevel clientLevel;
    /** The client's player and the server player it mirrors. */
    public ServerPlayer player;
    public LocalPlayer localPlayer;
    public int permissionLevel = 4;
    private final List<Path> roots = new ArrayList<>();
    private MappedRegistry<DamageType> damageTypes;
    private final Map<Integer, Entity> mirrors = new HashMap<>();
    /** Saved player data by UUID, as the world's playerdata folder keeps it between a leave and the next join. */
    private final Map<UUID, CompoundTag> playerData = new HashMap<>();
    /** Epic Fight's held-item layer, through which each patched living entity's items are drawn. */
    private final PatchedItemInHandLayer<LivingEntity, LivingEntityPatch<LivingEntity>, EntityModel<LivingEntity>> heldItems =
            new PatchedItemInHandLayer<>();

    public Host(Path runDir) {
        this.runDir = runDir;
    }

    /** Loads every mod of the class path, as the game's start-up does. */
    public static Host load() {
        Host host = new Host(Path.of(System.getProperty("standin.run", "run")));
        host.loadMods();
        return host;
    }

    // ---- load ----

    private void loadMods() {
        FMLPaths.CONFIGDIR.set(runDir.resolve("config"));
        touch(SoundEvents.class, ParticleTypes.class, Items.class, DamageTypes.class);
        EpicFightMod.init(modBus);
        if (ModList.get().isLoaded("irons_spellbooks")) new IronsSpellbooks(modBus);
        try {
            // Mods are constructed in the order the class loader lists their metadata, not sorted
            // by their declared dependencies as NeoForge's loader sorts them.
            var metadata = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (metadata.hasMoreElements()) {
                var url = metadata.nextElement();
                Path root = rootOf(url.toURI().toString(), "META-INF/neoforge.mods.toml");
                roots.add(root);
                List<String> skip = new ArrayList<>();
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    Config toml = new TomlParser().parse(in);
                    for (Config mixin : toml.<List<Config>>getOrElse("mixins", List.of())) {
                        JsonObject config = json(root.resolve(mixin.<String>get("config")));
                        skip.add(config.get("package").getAsString() + ".");
                    }
                    for (Config mod : toml.<List<Config>>get("mods")) {
                        ModList.get().setModRoot(mod.get("modId"), root);
                        construct(mod.get("modId"), scan(root, skip));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the mods' metadata", e);
        }
        for (ModContainer container : containers) {
            for (ModConfig config : container.getConfigs()) {
                config.load(FMLPaths.CONFIGDIR.get());
                modBus.post(new ModConfigEvent.Loading(config));
            }
        }
        EpicFightMod.loadAnimations(modBus);
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        for (Registry<?> registry : registries) {
            modBus.post(new net.neoforged.neoforge.registries.RegisterEvent(registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityAttributeModificationEvent());
        EpicFightMod.loadWeaponPresets();
        Minecraft mc = Minecraft.getInstance();
        post(modBus, new RegisterKeyMappingsEvent());
        post(modBus, new RegisterGuiLayersEvent());
        post(modBus, new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        post(modBus, new ModelEvent.RegisterAdditional());
        modBus.post(new ModelEvent.ModifyBakingResult(new HashMap<>()));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new FMLLoadCompleteEvent());
        readData();
    }

    /** What NeoForge's config watcher does when a config file is edited: reads it again and posts Reloading. */
    public void reloadConfigs() {
        for (ModContainer container : containers) {
            for (ModConfig config : container.getConfigs()) {
                config.load(FMLPaths.CONFIGDIR.get());
                modBus.post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    private void construct(String modId, List<Class<?>> found) {
        classes.addAll(found);
        ModContainer container = new ModContainer(modId, modBus);
        containers.add(container);
        for (Class<?> type : found) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null || !mod.value().equals(modId)) continue;
            try {
                // Only a public constructor taking exactly (IEventBus, ModContainer) is accepted;
                // NeoForge also accepts constructors that take any subset of its injectable
                // parameters, such as none or just the bus.
                mods.add(type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + modId, e);
            }
        }
        for (Class<?> type : found) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)
                    && List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                // Each matching subscriber goes on the game bus; NeoForge also reads the
                // annotation's bus setting and puts mod-bus subscribers on the mod bus.
                NeoForge.EVENT_BUS.register(type);
            }
        }
    }

    /** The mod's language, damage types, recipes and item tags: what the game reads from resource and data packs. */
    private void readData() {
        Map<String, String> lang = new HashMap<>();
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        DamageTypes.bootstrap(damageTypes);
        List<RecipeHolder<?>> found = new ArrayList<>();
        for (Path root : roots) {
            for (Path file : files(root)) {
                String path = root.relativize(file).toString().replace('\\', '/');
                String[] parts = path.split("/", 4);
                if (parts.length < 4 || !path.endsWith(".json")) continue;
                String name = parts[3].substring(0, parts[3].length() - 5);
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], name);
                if (parts[0].equals("assets") && parts[2].equals("lang") && name.equals("en_us")) {
                    json(file).entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
                } else if (parts[0].equals("data") && parts[2].equals("damage_type")) {
                    damageTypes.register(ResourceKey.create(Registries.DAMAGE_TYPE, id), DamageType.fromJson(json(file)));
                } else if (parts[0].equals("data") && parts[2].equals("recipe")) {
                    JsonObject recipe = json(file);
                    RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER
                            .get(ResourceLocation.parse(recipe.get("type").getAsString()));
                    Recipe<?> value = serializer.codec().codec().parse(JsonOps.INSTANCE, recipe).result()
                            .orElseThrow(() -> new IllegalStateException("Invalid recipe " + id));
                    found.add(new RecipeHolder<>(id, value));
                } else if (parts[0].equals("data")) {
                    data.put(ResourceLocation.fromNamespaceAndPath(parts[1], parts[2] + "/" + name), json(file));
                }
            }
        }
        Language.inject(lang);
        recipes.replaceRecipes(found);
        ((Holder.Reference<Item>) BuiltInRegistries.ITEM.wrapAsHolder(Items.OAK_PLANKS)).bindTags(List.of(ItemTags.PLANKS));
        this.damageTypes = damageTypes;
    }

    // ---- server ----

    /** Starts the integrated server: one flat level, its commands, tags and loot tables. */
    public void startServer() {
        RegistryAccess access = new RegistryAccess();
        access.addRegistry(damageTypes);
        server = new MinecraftServer(access);
        level = server.overworld();
        clientLevel = new ClientLevel(access);
        Minecraft.getInstance().setLevel(clientLevel);
        commands = new Commands();
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent e) ->
                damageLog.add(BuiltInRegistries.ENTITY_TYPE.getKey(e.getEntity().getType()) + " #" + e.getEntity().getId()
                        + " took " + e.getAmount() + " (" + e.getSource().type().msgId() + ")"));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        for (String table : CHEST_TABLES) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(table);
            // Each table posted is empty, while the game posts the table as read from data, with
            // its pools.
            LootTable loot = LootTable.lootTable().build();
            lootTables.put(id, loot);
            NeoForge.EVENT_BUS.post(new LootTableLoadEvent(id, loot));
        }
        if (ModList.get().isLoaded("jei")) {
            List<IModPlugin> plugins = new ArrayList<>();
            for (Class<?> type : classes) {
                if (type.isAnnotationPresent(JeiPlugin.class)) {
                    try {
                        plugins.add((IModPlugin) type.getConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot construct JEI plugin " + type, e);
                    }
                }
            }
            jei = JeiStandIn.load(plugins);
        }
    }

    public void stopServer() {
        // Only ServerStoppedEvent is posted; the game first posts ServerStoppingEvent and saves
        // the world before its server stops.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** Joins a player at (0.5, 64, 0.5) on the server and its mirror on the client, and logs it in. */
    public ServerPlayer join(String name) {
        // Vanilla's offline UUID hashes the name with an "OfflinePlayer:" prefix; here the bare
        // name is hashed, so the UUIDs differ from the game's.
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, level, uuid, name);
        player.moveTo(0.5, 64, 0.5, 0, 0);
        if (playerData.containsKey(uuid)) player.load(playerData.get(uuid));
        new ServerGamePacketListenerImpl(player);
        localPlayer = new LocalPlayer(clientLevel, uuid, name);
        clientLevel.addFreshEntity(localPlayer);
        Minecraft.getInstance().player = localPlayer;
        place();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Logs the joined player out: PlayerLoggedOutEvent, then its data is saved for its next join. */
    public void leave() {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // Saved data stays in memory for this Host's lifetime, where the game writes it to the
        // world's playerdata folder.
        playerData.put(player.getUUID(), player.saveWithoutId(new CompoundTag()));
        server.getPlayerList().remove(player);
        mirrors.remove(player.getId());
        localPlayer.discard();
    }

    /** Respawns the joined player as the server does: a new ServerPlayer, Clone from the old one, PlayerRespawnEvent. */
    public ServerPlayer respawn() {
        ServerPlayer old = player;
        server.getPlayerList().remove(old);
        mirrors.remove(old.getId());
        player = new ServerPlayer(server, level, old.getUUID(), old.getName().getString());
        player.moveTo(0.5, 64, 0.5, 0, 0);
        new ServerGamePacketListenerImpl(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old));
        place();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    /** Pairs the server player with the client one (same entity id, the packets' two ends) and places it. */
    private void place() {
        localPlayer.setId(player.getId());
        mirrors.put(player.getId(), localPlayer);
        ServerPlayer joined = player;
        LocalPlayer mirror = localPlayer;
        NetworkRegistry.serverPlayer = () -> joined;
        NetworkRegistry.clientPlayer = p -> p == joined ? mirror : null;
        server.getPlayerList().placeNewPlayer(player);
        mirror();
    }

    /** Spawns an entity of the type at the position in the server level. */
    public <T extends Entity> T spawn(net.minecraft.world.entity.EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    // ---- ticks ----

    /** One game tick: the server's, then the client's. */
    public void tick() {
        // Server and client steps run in turn on one thread; the integrated server runs on its own
        // thread beside the client.
        server.tickServer();
        EpicFightMod.tickLevel(level);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        mirror();
        Minecraft mc = Minecraft.getInstance();
        handleKeybinds(mc);
        clientLevel.tick();
        EpicFightMod.tickLevel(clientLevel);
        mc.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /**
     * The server level's entities as the client sees them: position, rotation, hands, health, synced data and the
     * syncable attributes (base value and modifiers).
     */
    private void mirror() {
        for (Entity entity : level.getAllEntities()) {
            Entity copy = mirrors.get(entity.getId());
            if (entity.isRemoved()) {
                if (copy != null && copy != localPlayer) {
                    copy.discard();
                    clientLevel.removeEntity(copy);
                    mirrors.remove(entity.getId());
                }
                continue;
            }
            if (copy == null) {
                copy = entity.getType().create(clientLevel);
                if (copy == null) continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                mirrors.put(entity.getId(), copy);
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
                copy.getEntityData().copyFrom(entity.getEntityData());
                clientLevel.addFreshEntity(copy);
            }
            copy.setPos(entity.getX(), entity.getY(), entity.getZ());
            copy.setYRot(entity.getYRot());
            copy.setXRot(entity.getXRot());
            copy.setDeltaMovement(entity.getDeltaMovement());
            copy.setOnGround(entity.onGround());
            copy.setShiftKeyDown(entity.isShiftKeyDown());
            copy.getEntityData().copyFrom(entity.getEntityData());
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
                for (AttributeInstance attribute : living.getAttributes().getSyncableAttributes()) {
                    AttributeInstance copied = livingCopy.getAttribute(attribute.getAttribute());
                    if (copied == null) continue;
                    copied.setBaseValue(attribute.getBaseValue());
                    copied.removeModifiers();
                    attribute.getModifiers().forEach(copied::addTransientModifier);
                }
                livingCopy.setHealth(living.getHealth());
                livingCopy.yBodyRot = living.yBodyRot;
                livingCopy.yHeadRot = living.yHeadRot;
                for (InteractionHand hand : InteractionHand.values()) {
                    // Only the two hands are copied; the game also syncs the armour slots' items
                    // to the client.
                    livingCopy.setItemInHand(hand, living.getItemInHand(hand).copy());
                }
            }
        }
    }

    // ---- input ----

    /** Presses (and holds) a key binding, as the keyboard or mouse callback would. */
    public void press(KeyMapping key) {
        input(key, true);
    }

    public void release(KeyMapping key) {
        input(key, false);
    }

    private void input(KeyMapping key, boolean down) {
        KeyMapping.set(key.getKey(), down);
        if (down) KeyMapping.click(key.getKey());
        int action = down ? 1 : 0;
        if (key.getKey().getType() == com.mojang.blaze3d.platform.InputConstants.Type.MOUSE) {
            NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(key.getKey().getValue(), action));
        } else {
            NeoForge.EVENT_BUS.post(new InputEvent.Key(key.getKey().getValue(), 0, action));
        }
    }

    /** A right click: press and release the use key; the next tick uses the held item. */
    public void rightClick() {
        KeyMapping use = Minecraft.getInstance().options.keyUse;
        press(use);
        release(use);
    }

    /** A left click: press and release the attack key; the next tick attacks. */
    public void leftClick() {
        KeyMapping attack = Minecraft.getInstance().options.keyAttack;
        press(attack);
        release(attack);
    }

    /** What the client does with the vanilla use and attack keys at the start of its tick. */
    private void handleKeybinds(Minecraft mc) {
        if (localPlayer == null || mc.screen != null) return;
        while (mc.options.keyUse.consumeClick()) {
            // Both sides call Item.use directly; the game first tries the entity or block under
            // the crosshair and uses the held item only when neither handles the click.
            localPlayer.getMainHandItem().getItem().use(clientLevel, localPlayer, InteractionHand.MAIN_HAND);
            ItemStack held = player.getMainHandItem();
            var result = held.getItem().use(level, player, InteractionHand.MAIN_HAND);
            player.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
        }
        while (mc.options.keyAttack.consumeClick()) {
            // The vanilla attack on the crosshair's entity or block is not done here; the key
            // drives only the server patch's basic attack.
            EpicFightCapabilities.getEntityPatch(player,
                    yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch.class).basicAttack();
        }
    }

    /** Runs a chat command as the joined player; returns what the command said back. */
    public List<String> command(String line) {
        CommandSourceStack source = new CommandSourceStack(player, level, player.position(), permissionLevel);
        commands.performPrefixedCommand(source, line.startsWith("/") ? line.substring(1) : line);
        return source.feedback().stream().map(f -> (f.success() ? "" : "! ") + f.message().getString()).toList();
    }

    /**
     * Draws one client frame: entities (the own player only in third person) with the held items of patched living
     * ones, particles, the level-stage hooks and the HUD layers (nothing is shown).
     */
    @SuppressWarnings("unchecked")
    public void renderFrame() {
        Minecraft mc = Minecraft.getInstance();
        var camera = mc.gameRenderer.getMainCamera();
        var buffers = mc.renderBuffers().bufferSource();
        PoseStack pose = new PoseStack();
        for (Entity entity : clientLevel.entitiesForRendering()) {
            if (entity == localPlayer && mc.options.getCameraType().isFirstPerson()) continue;
            // Every entity is drawn at full-bright packed light 0xF000F0 rather than the light at
            // its position, and no blocks are drawn.
            mc.getEntityRenderDispatcher().render(entity, entity.getX() - camera.getPosition().x,
                    entity.getY() - camera.getPosition().y, entity.getZ() - camera.getPosition().z,
                    entity.getYRot(), 1.0F, pose, buffers, 0xF000F0);
            if (!(entity instanceof LivingEntity living)) continue;
            LivingEntityPatch<LivingEntity> patch = EpicFightCapabilities.getEntityPatch(living, LivingEntityPatch.class);
            if (patch == null) continue;
            var armature = patch.getArmature();
            var posed = patch.getAnimator().getPose(1.0F);
            OpenMatrix4f[] poses = armature.getJoints().stream()
                    .map(joint -> armature.getBoundTransformFor(posed, joint)).toArray(OpenMatrix4f[]::new);
            heldItems.renderLayer(patch, living, null, pose, buffers, 0xF000F0, poses, living.tickCount + 1.0F,
                    living.getYRot(), living.getXRot(), 1.0F);
        }
        mc.particleEngine.render(camera, 1.0F);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, camera,
                DeltaTracker.ONE));
        LayeredDraw hud = new LayeredDraw();
        registration(RegisterGuiLayersEvent.class).getLayers().values().forEach(hud::add);
        hud.render(new GuiGraphics(mc, buffers), DeltaTracker.ONE);
    }

    @SuppressWarnings("unchecked")
    public <E extends Event> E registration(Class<E> type) {
        return (E) registrations.get(type);
    }

    // ---- the start example ----

    /**
     * Loads the mod, starts the server, joins a player holding an Epic Fight greatsword beside a zombie, holds the
     * art key (the greatsword's art is its stance), right-clicks for the stance strike, releases the key, and prints
     * the animations played, the damage dealt and the packets sent.
     */
    public static void main(String[] args) {
        Host host = load();
        host.startServer();
        ServerPlayer player = host.join("Dev");
        var greatsword = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("epicfight", "greatsword"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(greatsword));
        var zombie = host.spawn(net.minecraft.world.entity.EntityType.ZOMBIE, 0.5, 64, 2.5);
        host.tick(5);
        KeyMapping art = host.registration(RegisterKeyMappingsEvent.class).getMappings().get(0);
        System.out.println("Holding " + art.getName() + " with " + BuiltInRegistries.ITEM.getKey(greatsword)
                + "; a zombie 2 blocks ahead has " + zombie.getHealth() + " health");
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        String last = null;
        host.press(art);
        for (int t = 0; t < 100; t++) {
            if (t == 20) host.rightClick();
            if (t == 70) host.release(art);
            host.tick();
            var playing = patch.getAnimator().getPlayerFor(null).getRealAnimation();
            String now = playing == null ? null : String.valueOf(playing.get().getRegistryName());
            if (now != null && !now.equals(last)) System.out.println("tick " + t + ": playing " + now);
            last = now;
        }
        host.renderFrame();
        host.damageLog.forEach(d -> System.out.println("Damage: " + d));
        System.out.println("Zombie health now " + zombie.getHealth());
        NetworkRegistry.sent().stream().map(Object::toString).distinct().forEach(s -> System.out.println("Packet: " + s));
        System.out.println("Sounds and particles sent by the server: " + host.level.sent.size());
        host.stopServer();
    }

    // ---- helpers ----

    private void post(IEventBus bus, Event event) {
        registrations.put(event.getClass(), bus.post(event));
    }

    private static void touch(Class<?>... types) {
        for (Class<?> type : types) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The folder or jar that holds the resource at the given URI. */
    private static Path rootOf(String uri, String resource) throws IOException, URISyntaxException {
        String base = uri.substring(0, uri.length() - resource.length());
        if (base.startsWith("jar:")) {
            Path jar = Path.of(new java.net.URI(base.substring(4, base.length() - 2)));
            FileSystem fs = FileSystems.newFileSystem(jar);
            return fs.getPath("/");
        }
        return Path.of(new java.net.URI(base));
    }

    private static List<Path> files(Path root) {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The classes under a mod's root, loaded without initialising them; mixin packages are left to Mixin. */
    private static List<Class<?>> scan(Path root, List<String> skip) {
        List<Class<?>> found = new ArrayList<>();
        for (Path file : files(root)) {
            String name = root.relativize(file).toString().replace('\\', '/');
            if (!name.endsWith(".class") || name.startsWith("META-INF")) continue;
            String className = name.substring(0, name.length() - 6).replace('/', '.');
            if (skip.stream().anyMatch(className::startsWith)) continue;
            try {
                Class<?> type = Class.forName(className, false, Host.class.getClassLoader());
                if (!Modifier.isPublic(type.getModifiers()) && type.getAnnotations().length == 0) continue;
                found.add(type);
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Cannot load " + className, e);
            }
        }
        return found;
    }

    private static JsonObject json(Path file) {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
