/*
 * Boots the mod outside the game, posing as its host: it builds a mod bus and container, runs the
 * common entry point (and, on the client side, the client one), registers the mod's annotated
 * subscriber classes, posts the registry, payload, config and client events, and then creates a
 * server with one overworld level and registers commands. The constructor's order matters, because
 * listeners only hear events posted after they are registered on a bus. Afterwards, login, play
 * and tick drive the running host. They share static state: FMLEnvironment.dist, ModList, the
 * current server, the Minecraft instance and PacketDistributor.clientPlayer. main boots a client,
 * logs in one player, runs 20 ticks and prints everything the mod registered.
 */
package com.norlatix.example;

import com.mojang.authlib.GameProfile;
import com.norlatix.Norlatix;
import com.norlatix.NorlatixClient;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderBuffersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Plays the host for the mod, as NeoForge and Minecraft would: builds the mod bus and container, runs the
 * mod's constructors, registers its {@code @EventBusSubscriber} classes, fires registration, payload,
 * config, client and command registration, starts a server with one level and logs players in.
 */
public final class ExampleHost {

    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container = new ModContainer(Norlatix.MOD_ID, "1.0.0");
    public final MinecraftServer server = new MinecraftServer();
    /**
     * Assigned only near the end of the constructor, after the server is registered as current.
     */
    public final ServerLevel level;
    /**
     * The client registration events are kept as fields so that, after they are posted, callers
     * such as main can read what listeners put into them.
     */
    public final RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
    public final RegisterClientReloadListenersEvent reloads = new RegisterClientReloadListenersEvent();
    public final RegisterGuiLayersEvent guiLayers = new RegisterGuiLayersEvent();
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final RegisterClientExtensionsEvent extensions = new RegisterClientExtensionsEvent();
    public final RegisterColorHandlersEvent.Item itemColors = new RegisterColorHandlersEvent.Item();
    public final RegisterRenderBuffersEvent renderBuffers = new RegisterRenderBuffersEvent();
    public final ModelEvent.RegisterAdditional models = new ModelEvent.RegisterAdditional();
    public final RegisterShadersEvent shaders = new RegisterShadersEvent(Minecraft.getInstance().getResourceManager());
    /**
     * True only when booted with Dist.CLIENT; it gates the client constructor, client-only
     * configs, client events and the local player set up in login.
     */
    private final boolean client;

    private ExampleHost(Dist dist) throws Exception {
        client = dist == Dist.CLIENT;
        // Set before either mod constructor runs, so code in them that asks for the side sees the
        // requested one.
        FMLEnvironment.dist = dist;
        ModList.get().add(container);
        // The common entry point gets the same bus and container as every later event, so
        // listeners it adds are reached by the posts below.
        new Norlatix(modBus, container);
        if (client) {
            // Offline host: the update check asks loopback (nothing answers there) unless pointed elsewhere.
            System.getProperties().putIfAbsent("norlatix.update.host", "http://127.0.0.1:9");
            new NorlatixClient(modBus, container);
        }
        // Scanning happens after both constructors and before any event is posted, so annotated
        // subscribers hear every registration event.
        subscribers(dist);
        // In the game's order: fluids before the blocks that hold them, blocks before their items.
        List<String> first = List.of("neoforge:fluid_type", "minecraft:fluid", "minecraft:block", "minecraft:entity_type", "minecraft:item");
        // Ranks each registry by its place in the list, and unlisted registries all share rank
        // first.size(). For example, minecraft:block gets 2 and minecraft:sound_event gets 5.
        // Sorting a list-backed stream is stable, so unlisted registries keep their iteration
        // order after the five listed ones.
        Comparator<Registry<?>> order = Comparator.comparingInt(r -> {
            int i = first.indexOf(r.key().location().toString());
            return i < 0 ? first.size() : i;
        });
        for (Registry<?> registry : BuiltInRegistries.registries().stream().sorted(order).toList()) {
            // One RegisterEvent per registry, carrying its key and the registry itself.
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        // Server and common configs load on both sides, while CLIENT-type configs load only on the
        // client.
        for (ModConfig config : container.configs) {
            if (client || config.getType() != ModConfig.Type.CLIENT) {
                ((ModConfigSpec) config.getSpec()).load();
                modBus.post(new ModConfigEvent.Loading(config));
            }
        }
        if (client) {
            // Client events are posted in a fixed order that ends with FMLClientSetupEvent.
            modBus.post(extensions);
            modBus.post(itemColors);
            modBus.post(renderBuffers);
            modBus.post(keys);
            modBus.post(renderers);
            modBus.post(new EntityRenderersEvent.AddLayers(Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap()));
            modBus.post(models);
            modBus.post(shaders);
            modBus.post(reloads);
            modBus.post(guiLayers);
            modBus.post(new FMLClientSetupEvent());
        }
        // The server is made current before the level is built and commands are registered.
        ServerLifecycleHooks.setCurrentServer(server);
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        // Commands go to the server's own dispatcher, posted on the game bus rather than the mod
        // bus; tests later run commands through that same dispatcher.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), null));
    }

    /** Starts the mod on the given side. */
    public static ExampleHost start(Dist dist) {
        try {
            // Checked exceptions from booting are rethrown unchecked, so callers need not declare
            // them.
            return new ExampleHost(dist);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the mod's {@code @EventBusSubscriber} classes found on its class path, as FML does. */
    private void subscribers(Dist dist) throws IOException, URISyntaxException, ClassNotFoundException {
        // Root of the location that Norlatix's class was loaded from; it is walked as a file tree.
        Path root = Path.of(Norlatix.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            // A relative path such as com/norlatix/holocall/Holocall.class becomes
            // com.norlatix.holocall.Holocall by dropping the six characters of ".class" and
            // turning slashes into dots. Classes under a mixin package are skipped, and sorting
            // makes the registration order repeatable.
            names = files.map(root::relativize).map(Path::toString)
                    .filter(p -> p.startsWith("com/norlatix/") && p.endsWith(".class") && !p.contains("/mixin/"))
                    .map(p -> p.substring(0, p.length() - 6).replace('/', '.')).sorted().toList();
        }
        for (String name : names) {
            // Loaded with initialize set to false, so scanning alone does not run static
            // initializers.
            Class<?> type = Class.forName(name, false, Norlatix.class.getClassLoader());
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // A class is registered only when its annotation's sides include the booted one; its
            // bus value picks the mod bus or the game bus.
            if (subscriber != null && List.of(subscriber.value()).contains(dist)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
    }

    /** Logs a player in; on the client it becomes the local player too. */
    public ServerPlayer login(String name) {
        // nameUUIDFromBytes derives a name-based UUID, so logging in the same name again yields
        // the same UUID.
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        server.getPlayerList().placeNewPlayer(new Connection(), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // Only the first login on a client builds a client level and becomes the local player;
        // later logins leave the local player alone unless play is called.
        if (client && Minecraft.getInstance().player == null) {
            Minecraft.getInstance().level = new ClientLevel();
            play(player);
        }
        return player;
    }

    /** The client plays as this logged-in player from now on: its local player and the sender of its payloads. */
    public LocalPlayer play(ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // The previous local player is discarded, so the client level keeps only the current
            // one.
            mc.player.discard();
        }
        mc.player = new LocalPlayer(mc.level, player.getGameProfile());
        // The local player takes the server player's entity id, so both sides' copies share that
        // id.
        mc.player.setId(player.getId());
        mc.level.addFreshEntity(mc.player);
        // Payloads sent from the client side are attributed to this server player.
        PacketDistributor.clientPlayer = player;
        return mc.player;
    }

    /** Runs server ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // One loop pass is one server tick; the supplier answers true every time.
            server.tickServer(() -> true);
        }
    }

    /**
     * Prints, per registry, the ids in the mod's namespace, then payload types, top-level
     * commands, config types and the counts collected by the client events.
     */
    public static void main(String[] args) {
        ExampleHost host = start(Dist.CLIENT);
        host.login("Dev");
        host.tick(20);
        for (Registry<?> registry : BuiltInRegistries.registries()) {
            // Only registries holding at least one id in the mod's namespace are printed.
            List<String> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(Norlatix.MOD_ID)).map(Object::toString).toList();
            if (!ids.isEmpty()) {
                System.out.println(registry.key().location() + " (" + ids.size() + "): " + String.join(", ", ids));
            }
        }
        System.out.println("payloads: " + PayloadRegistrar.TO_SERVER.keySet() + " " + PayloadRegistrar.TO_CLIENT.keySet());
        System.out.println("commands: " + host.server.getCommands().getDispatcher().getRoot().getChildren().stream().map(c -> c.getName()).toList());
        System.out.println("configs: " + host.container.configs.stream().map(c -> c.getType().toString()).toList());
        System.out.println("key mappings: " + host.keys.mappings.stream().map(KeyMapping::getName).toList());
        System.out.println("entity renderers: " + host.renderers.entities.size() + ", reload listeners: " + host.reloads.listeners.size());
        System.out.println("client extensions: " + host.extensions.items.size() + " items, " + host.extensions.fluidTypes.size() + " fluid types; item colors: "
                + host.itemColors.colors.size() + ", render buffers: " + host.renderBuffers.renderTypes.size() + ", extra models: " + host.models.models.size()
                + ", shaders: " + host.shaders.shaders.size());
        System.out.println("players: " + host.server.getPlayerList().getPlayers().stream().map(p -> p.getGameProfile().getName()).toList()
                + " after " + host.server.getTickCount() + " ticks");
    }
}
