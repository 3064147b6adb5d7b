/*
 * Tracks holocalls in two in-memory maps and moves players between them from commands and server
 * events. The ring command validates both players and indexes one Ring under both UUIDs in RINGS.
 * Accepting drops that ring and links the pair both ways in CALLS, sets IN_CALL on each, and hands
 * the pair to HolocallVoice when VOICE is true. Ending, declining, the per-tick optics check,
 * logout and death all tear down through hangUp, which clears a call before it looks for a ring.
 * Each change sends a State payload and a gray notice to the affected players; during a call, chat
 * is cancelled and resent to the two parties.
 */
package com.norlatix.holocall;

import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.PlayerData;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holocalls between two players. {@code /call <player>} rings the target, who
 * can accept or decline; an unanswered ring expires. While a call is connected
 * the chat of either party goes only to the other, and with Simple Voice Chat
 * loaded the two also share a hidden voice group.
 *
 * <p>Both ends need optics to ring, and a ring or call ends when either side
 * loses their optics, logs out or dies.
 */
@EventBusSubscriber(modid = "norlatix")
public final class Holocall {

    /** How long an unanswered ring lasts, in ticks (30 s). */
    private static final int RING_TICKS = 600;

    /**
     * Read once when the class loads; every call into HolocallVoice here is guarded by it.
     */
    private static final boolean VOICE = ModList.get().isLoaded("voicechat");

    /**
     * Command failures; the dynamic types take the target's display name as their one argument.
     */
    private static final SimpleCommandExceptionType SELF =
            new SimpleCommandExceptionType(Component.translatable("commands.norlatix.call.self"));
    private static final SimpleCommandExceptionType BUSY =
            new SimpleCommandExceptionType(Component.translatable("commands.norlatix.call.busy"));
    private static final DynamicCommandExceptionType TARGET_BUSY =
            new DynamicCommandExceptionType(n -> Component.translatableEscape(
                    "commands.norlatix.call.target_busy", n));
    private static final SimpleCommandExceptionType NO_OPTICS =
            new SimpleCommandExceptionType(Component.translatable("commands.norlatix.call.no_optics"));
    private static final DynamicCommandExceptionType TARGET_NO_OPTICS =
            new DynamicCommandExceptionType(n -> Component.translatableEscape(
                    "commands.norlatix.call.target_no_optics", n));
    private static final SimpleCommandExceptionType NO_RING =
            new SimpleCommandExceptionType(Component.translatable("commands.norlatix.call.no_ring"));
    private static final SimpleCommandExceptionType NO_CALL =
            new SimpleCommandExceptionType(Component.translatable("commands.norlatix.call.no_call"));

    /** Pending rings, indexed by both ends so either can drop or be dropped in
     *  a single look-up. Kept in memory only. */
    private static final Map<UUID, Ring> RINGS = new HashMap<>();
    /** Established calls, both directions. */
    private static final Map<UUID, UUID> CALLS = new HashMap<>();

    /** The ring tone. */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "norlatix");

    /**
     * A variable-range sound event, so how far it carries depends on the volume it is played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> RING = SOUNDS.register(
            "holocall_ring",
            SoundEvent::createVariableRangeEvent);

    /** Client-side handler for {@link State} and {@link Line} payloads; does
     *  nothing until replaced. */
    public static Consumer<CustomPacketPayload> clientReceiver = payload -> {
    };

    // --- Packets ----------------------------------------------------------

    public static void packets(RegisterPayloadHandlersEvent event) {
        // Client and server compare the version string "1" for this set of payloads.
        PayloadRegistrar registrar = event.registrar("1");
        // The lambda reads clientReceiver each time a packet arrives, so a receiver installed
        // later still takes effect.
        registrar.playToClient(State.TYPE, State.CODEC, (payload, ctx) -> clientReceiver.accept(payload));
        registrar.playToClient(Line.TYPE, Line.CODEC, (payload, ctx) -> clientReceiver.accept(payload));
    }

    // --- Commands ---------------------------------------------------------

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Brigadier prefers a matching literal over the player argument, so "/call accept" runs
        // accept rather than ringing a player named accept.
        event.getDispatcher().register(Commands.literal("call")
                .then(Commands.literal("accept").executes(ctx ->
                        accept(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("decline").executes(ctx ->
                        decline(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("end").executes(ctx ->
                        end(ctx.getSource().getPlayerOrException())))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> ring(ctx.getSource().getPlayerOrException(),
                                EntityArgument.getPlayer(ctx, "player")))));
    }

    /**
     * Checks run in order: self, caller optics, target optics, caller busy, target busy. The first
     * failure throws before any state changes, so a player without optics who calls himself gets
     * SELF, not NO_OPTICS.
     */
    private static int ring(ServerPlayer caller, ServerPlayer target) throws CommandSyntaxException {
        if (caller == target) {
            throw SELF.create();
        }
        if (!ImplantEffects.hasOptics(caller)) {
            throw NO_OPTICS.create();
        }
        if (!ImplantEffects.hasOptics(target)) {
            throw TARGET_NO_OPTICS.create(target.getDisplayName());
        }
        if (busy(caller.getUUID())) {
            throw BUSY.create();
        }
        if (busy(target.getUUID())) {
            throw TARGET_BUSY.create(target.getDisplayName());
        }
        // until is an absolute server tick: a ring made at tick 1000 gets until 1600 and expires
        // on the first tick loop that sees 1600 or later.
        Ring ring = new Ring(caller.getUUID(), target.getUUID(),
                caller.server.getTickCount() + RING_TICKS);
        // The one Ring is stored under both UUIDs, which lets busy and hangUp find it from either
        // end.
        RINGS.put(ring.caller, ring);
        RINGS.put(ring.target, ring);
        state(caller, State.OUTGOING, target.getDisplayName());
        state(target, State.INCOMING, caller.getDisplayName());
        notice(caller, "calling", target.getDisplayName());
        // The target's notice carries two clickable buttons that run /call accept and /call
        // decline.
        notice(target, "incoming", caller.getDisplayName(),
                button("accept", ChatFormatting.GREEN),
                button("decline", ChatFormatting.RED));
        return 1;
    }

    private static int accept(ServerPlayer player) throws CommandSyntaxException {
        // Throws NO_RING unless this player is the target of a pending ring, so a caller cannot
        // accept their own ring.
        Ring ring = incoming(player);
        // The ring is dropped before the pair goes into CALLS, so busy now finds each player only
        // through CALLS.
        drop(ring);
        ServerPlayer caller = player.server.getPlayerList().getPlayer(ring.caller);
        CALLS.put(ring.caller, ring.target);
        CALLS.put(ring.target, ring.caller);
        // IN_CALL is stored on each player entity; respawn sets it again on the copy made by a
        // clone.
        caller.setData(PlayerData.IN_CALL, true);
        player.setData(PlayerData.IN_CALL, true);
        state(caller, State.CONNECTED, player.getDisplayName());
        state(player, State.CONNECTED, caller.getDisplayName());
        notice(caller, "connected", player.getDisplayName());
        notice(player, "connected", caller.getDisplayName());
        if (VOICE) {
            HolocallVoice.connect(caller, player);
        }
        return 1;
    }

    /**
     * incoming only checks that the player is a ring's target. hangUp then takes its ring branch
     * with calling and forced false, so the player sees "declined_self" and the caller sees
     * "declined".
     */
    private static int decline(ServerPlayer player) throws CommandSyntaxException {
        incoming(player);
        hangUp(player, false);
        return 1;
    }

    /**
     * Works for a connected call and for either end of a ring; a caller ending their own ring gets
     * "cancelled" and the target gets "missed".
     */
    private static int end(ServerPlayer player) throws CommandSyntaxException {
        if (!hangUp(player, false)) {
            throw NO_CALL.create();
        }
        return 1;
    }

    // --- Ending -----------------------------------------------------------

    /**
     * Ends the established call or pending ring {@code player} is part of and
     * tells both sides; returns false if there was neither. {@code forced}
     * marks an end the player did not choose (lost optics, logout, death),
     * which changes the messages shown.
     */
    static boolean hangUp(ServerPlayer player, boolean forced) {
        MinecraftServer server = player.server;
        // remove returns the partner's UUID, and the reverse entry is removed next, so both
        // directions go together.
        UUID linked = CALLS.remove(player.getUUID());
        if (linked != null) {
            CALLS.remove(linked);
            player.setData(PlayerData.IN_CALL, false);
            ServerPlayer other = server.getPlayerList().getPlayer(linked);
            other.setData(PlayerData.IN_CALL, false);
            if (VOICE) {
                HolocallVoice.disconnect(player.getUUID());
                HolocallVoice.disconnect(linked);
            }
            state(player, State.NONE, Component.empty());
            state(other, State.NONE, Component.empty());
            // The partner's name is fetched again by UUID for the player, while the partner sees
            // the player's own display name.
            notice(player, "ended", name(server, linked));
            notice(other, "ended", player.getDisplayName());
            return true;
        }
        // No call, so look for a pending ring from either end.
        Ring ring = RINGS.get(player.getUUID());
        if (ring == null) {
            return false;
        }
        drop(ring);
        boolean calling = ring.caller.equals(player.getUUID());
        ServerPlayer other = server.getPlayerList().getPlayer(calling ? ring.target : ring.caller);
        state(player, State.NONE, Component.empty());
        state(other, State.NONE, Component.empty());
        // Message choice, traced: a target who logs out (calling false, forced true) sees "ended"
        // and the caller sees "unavailable"; a caller who dies while ringing (calling true, forced
        // true) sees "ended" and the target sees "missed".
        notice(player, forced ? "ended" : calling ? "cancelled" : "declined_self",
                other.getDisplayName());
        notice(other, calling ? "missed" : forced ? "unavailable" : "declined",
                player.getDisplayName());
        return true;
    }

    // --- Carrying lines ---------------------------------------------------

    /**
     * Routes chat to the call partner only while a call holds. Lowest
     * priority, so other chat handlers run first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void chat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Players outside a call get no mapping and their chat passes through untouched.
        UUID to = CALLS.get(player.getUUID());
        if (to == null) {
            return;
        }
        // Cancelling stops the normal broadcast, so nobody but the two parties sees the line.
        event.setCanceled(true);
        MutableComponent line = Component.translatable("chat.norlatix.call.message",
                        player.getDisplayName(), event.getMessage())
                .withStyle(ChatFormatting.AQUA);
        ServerPlayer other = player.server.getPlayerList().getPlayer(to);
        // Both ends see the line in chat; the partner also receives it as a
        // Line payload.
        player.sendSystemMessage(line);
        other.sendSystemMessage(line);
        // The payload carries only the raw message, without the sender's name.
        PacketDistributor.sendToPlayer(other, new Line(event.getMessage()));
    }

    // --- Upkeep -----------------------------------------------------------

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Skips all work when no ring or call exists.
        if (RINGS.isEmpty() && CALLS.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        // End rings and calls of players who no longer have optics.
        HashSet<UUID> online = new HashSet<>(CALLS.keySet());
        // The keys are copied into a new set because hangUp removes map entries while this loop
        // runs.
        online.addAll(RINGS.keySet());
        for (UUID id : online) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // busy is checked again since an earlier hangUp in this loop may already have cleared
            // this player as someone's partner; a null player is skipped.
            if (player != null && busy(id) && !ImplantEffects.hasOptics(player)) {
                hangUp(player, true);
            }
        }
        // A copy of the values is iterated because drop changes RINGS. Each ring appears twice in
        // the values; drop returns true only on the first visit, since the caller's entry is gone
        // after that, so each expired ring is announced once.
        for (Ring ring : List.copyOf(RINGS.values())) {
            if (server.getTickCount() < ring.until || !drop(ring)) {
                continue;
            }
            state(server.getPlayerList().getPlayer(ring.caller), State.NONE, Component.empty());
            state(server.getPlayerList().getPlayer(ring.target), State.NONE, Component.empty());
            notice(server.getPlayerList().getPlayer(ring.caller), "no_answer",
                    name(server, ring.target));
            notice(server.getPlayerList().getPlayer(ring.target), "missed",
                    name(server, ring.caller));
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.Clone event) {
        // Clone hands over a new player object, so IN_CALL is set on it again while its UUID is
        // still in CALLS.
        if (CALLS.containsKey(event.getEntity().getUUID())) {
            event.getEntity().setData(PlayerData.IN_CALL, true);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Logging out ends the player's call or ring as a forced end.
            hangUp(player, true);
        }
    }

    /**
     * At LOWEST priority this runs after other handlers, and a death cancelled by one of them does
     * not reach it, so no hangUp happens.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            hangUp(player, true);
        }
    }

    /** Forgets all rings and calls when the server stops. */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // The maps are static, so they are cleared here rather than carried into the next server
        // started in the same process.
        RINGS.clear();
        CALLS.clear();
    }

    // --- Plumbing ---------------------------------------------------------

    private static boolean busy(UUID player) {
        // A player is busy while in a call or at either end of a ring.
        return CALLS.containsKey(player) || RINGS.containsKey(player);
    }

    private static Ring incoming(ServerPlayer player) throws CommandSyntaxException {
        Ring ring = RINGS.get(player.getUUID());
        // The ring is indexed under both ends, so the target check is what keeps the caller's own
        // ring from counting as incoming.
        if (ring == null || !ring.target.equals(player.getUUID())) {
            throw NO_RING.create();
        }
        return ring;
    }

    /** Removes both ends of a ring, but only where that exact ring is still
     *  indexed; returns whether the caller's entry was removed. */
    private static boolean drop(Ring ring) {
        // Two-argument remove deletes an entry only if it still maps to this ring, so a newer ring
        // under the same UUID is left alone.
        RINGS.remove(ring.target, ring);
        // The result reports the caller's entry, which the tick loop uses to announce an expiry
        // only once.
        return RINGS.remove(ring.caller, ring);
    }

    private static Component name(MinecraftServer server, UUID id) {
        // Resolves the current display name of a player online under that UUID.
        return server.getPlayerList().getPlayer(id).getDisplayName();
    }

    private static Component button(String key, ChatFormatting color) {
        // For key "accept" this builds a green bracketed label from chat.norlatix.call.accept that
        // runs "/call accept" when clicked.
        return ComponentUtils.wrapInSquareBrackets(Component.translatable("chat.norlatix.call." + key))
                .withStyle(style -> style.withColor(color)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/call " + key)));
    }

    private static void state(ServerPlayer player, int state, Component peer) {
        // Sends one State payload with the kind code and the other party's name, or an empty name
        // for NONE.
        PacketDistributor.sendToPlayer(player, new State(state, peer));
    }

    private static void notice(ServerPlayer player, String key, Object... args) {
        // Keys are prefixed with chat.norlatix.call., and args fill the translation's
        // placeholders.
        player.sendSystemMessage(Component.translatable("chat.norlatix.call." + key, args)
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * caller and target are the two player UUIDs; until is the server tick at which the ring
     * expires.
     */
    private record Ring(UUID caller, UUID target, int until) {
    }

    /**
     * Call state sent to the client, with the name of the other party.
     */
    public record State(int kind, Component name) implements CustomPacketPayload {
        /**
         * Kind codes sent as a VAR_INT; ring, accept and the teardown paths send the matching one
         * to each player.
         */
        public static final int NONE = 0;
        public static final int INCOMING = 1;
        public static final int OUTGOING = 2;
        public static final int CONNECTED = 3;

        public static final Type<State> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "holocall_state"));

        /**
         * Writes kind as a VAR_INT and then the name, and reads them in the same order into the
         * constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, State::kind,
                ComponentSerialization.STREAM_CODEC, State::name,
                State::new);

        @Override
        public Type<State> type() {
            return TYPE;
        }
    }

    /** A chat message sent to the call partner. */
    public record Line(Component text) implements CustomPacketPayload {
        public static final Type<Line> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "holocall_line"));

        /**
         * The payload is just a component, so the component codec is mapped onto the record and
         * back.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Line> CODEC =
                ComponentSerialization.STREAM_CODEC.map(Line::new, Line::text);

        @Override
        public Type<Line> type() {
            return TYPE;
        }
    }
}
