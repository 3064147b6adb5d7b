/*
 * Declares the per-player data attachments shown here, each registered through the one
 * DeferredRegister under the norlatix namespace. Entries differ mainly in three builder choices.
 * serialize stores the value in saved player data, copyOnDeath carries it to the respawned player,
 * and sync pushes it to clients through the given stream codec, gated by connected. An entry
 * without serialize falls back to its default after a reload, one without copyOnDeath falls back
 * after respawn, and one without sync exists only on the server. Static fields initialize top to
 * bottom, so TYPES has to stay above every register call, including those made through sockets.
 */
package com.norlatix.cyberware;

import com.norlatix.mantis.MantisState;
import com.norlatix.monowire.MonowireState;
import com.norlatix.netrunning.DeckState;
import com.norlatix.netrunning.TakeControl;
import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class PlayerData {
    /**
     * Every key below is a registry id in this namespace, and for the serialized entries that id
     * is also the key saved data is read back under. Changing one of these strings therefore stops
     * previously saved values from being read back.
     */
    public static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "norlatix");

    /**
     * Integer defaulting to 0, synced as a VarInt but neither serialized nor copied on death, so
     * it returns to 0 after a reload or respawn.
     */
    public static final Supplier<AttachmentType<Integer>> HACK_FLAGS = TYPES.register("hack_flags",
            () -> AttachmentType.<Integer>builder(() -> 0)
                    .sync(PlayerData::connected, ByteBufCodecs.VAR_INT).build());
    /**
     * True while a Cyberdeck "built-in programs" session is open for this player. Synced to the
     * client; not persisted.
     */
    public static final Supplier<AttachmentType<Boolean>> DECK_OPEN = TYPES.register("deck_open",
            () -> AttachmentType.<Boolean>builder(() -> false)
                    .sync(PlayerData::connected, ByteBufCodecs.BOOL).build());
    /**
     * The player built the deck with Built-In Programs; persisted + copied on death like the
     * deck itself.
     */
    public static final Supplier<AttachmentType<Boolean>> BUILT_IN_PROGRAMS = TYPES.register("built_in_programs",
            () -> AttachmentType.<Boolean>builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());

    /**
     * The current Take Control overlay, synced to the client.
     */
    public static final Supplier<AttachmentType<TakeControl.Control>> CONTROL = TYPES.register("take_control",
            () -> AttachmentType.<TakeControl.Control>builder(() -> TakeControl.Control.NONE)
                    .sync(PlayerData::connected, TakeControl.Control.STREAM_CODEC).build());
    /**
     * True while the player is in a call. Synced to the client.
     */
    public static final Supplier<AttachmentType<Boolean>> IN_CALL = TYPES.register("in_call",
            () -> AttachmentType.<Boolean>builder(() -> false)
                    .sync(PlayerData::connected, ByteBufCodecs.BOOL).build());
    /**
     * Deck state is written to saves with DeckState.CODEC and sent to clients with
     * DeckState.STREAM_CODEC. The two codecs are separate, so a field added to one must also be
     * added to the other.
     */
    public static final Supplier<AttachmentType<DeckState>> CYBERDECK =
            TYPES.register("cyberdeck_state", () -> AttachmentType.<DeckState>builder(() -> DeckState.EMPTY)
                    .serialize(DeckState.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, DeckState.STREAM_CODEC).build());
    /** The arm implant the player has chosen (EMPTY -> no arm cyberware). */
            public static final Supplier<AttachmentType<ArmImplant>> ARM_IMPLANT =
            TYPES.register("arm_implant", () -> AttachmentType.<ArmImplant>builder(() -> ArmImplant.EMPTY)
                    .serialize(ArmImplant.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, ArmImplant.STREAM_CODEC).build());
    /**
     * Per-implant colors.
     */
    public static final Supplier<AttachmentType<ImplantColors>> IMPLANT_COLORS =
            TYPES.register("implant_colors", () -> AttachmentType.<ImplantColors>builder(() -> ImplantColors.EMPTY)
                    .serialize(ImplantColors.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, ImplantColors.STREAM_CODEC).build());
    /** Which implant each eye displays. */
    public static final Supplier<AttachmentType<ImplantDisplay>> IMPLANT_DISPLAY =
            TYPES.register("implant_display", () -> AttachmentType.<ImplantDisplay>builder(() -> ImplantDisplay.EMPTY)
                    .serialize(ImplantDisplay.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, ImplantDisplay.STREAM_CODEC).build());
    /**
     * Optional mixed-model eye layout.
     */
    public static final Supplier<AttachmentType<EyeLayout>> EYE_LAYOUT =
            TYPES.register("eye_layout", () -> AttachmentType.<EyeLayout>builder(() -> EyeLayout.DEFAULT)
                    .serialize(EyeLayout.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, EyeLayout.STREAM_CODEC).build());
    /** The left-arm twin of {@link #ARM_IMPLANT}. */
    public static final Supplier<AttachmentType<ArmImplant>> ARM_IMPLANT_LEFT =
            TYPES.register("arm_implant_left", () -> AttachmentType.<ArmImplant>builder(() -> ArmImplant.EMPTY)
                    .serialize(ArmImplant.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, ArmImplant.STREAM_CODEC).build());
    /** The Operating System socket. */
    public static final Supplier<AttachmentType<CyberwareSlots>> OPERATING_SYSTEM =
            TYPES.register("operating_system", () -> AttachmentType.<CyberwareSlots>builder(() -> CyberwareSlots.EMPTY)
                    // SINGLE_OR_LIST reads both a single inline item and a list.
                    .serialize(CyberwareSlots.SINGLE_OR_LIST).copyOnDeath()
                    .sync(PlayerData::connected, CyberwareSlots.STREAM_CODEC).build());
    /** The Circulatory System socket. */
    public static final Supplier<AttachmentType<CyberwareSlots>> CIRCULATORY =
            TYPES.register("circulatory_system", () -> AttachmentType.<CyberwareSlots>builder(() -> CyberwareSlots.EMPTY)
                    .serialize(CyberwareSlots.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, CyberwareSlots.STREAM_CODEC).build());
    /** The Frontal Cortex socket. */
    public static final Supplier<AttachmentType<CyberwareSlots>> FRONTAL_CORTEX =
            TYPES.register("frontal_cortex", () -> AttachmentType.<CyberwareSlots>builder(() -> CyberwareSlots.EMPTY)
                    .serialize(CyberwareSlots.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, CyberwareSlots.STREAM_CODEC).build());

    /** The blood pump state; starts with full charges. */
    public static final Supplier<AttachmentType<BloodPumpState>> BLOOD_PUMP_STATE =
            TYPES.register("blood_pump_state", () -> AttachmentType.<BloodPumpState>builder(() -> new BloodPumpState(BloodPumpState.maxCharges(), 0, 0))
                    .serialize(BloodPumpState.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, BloodPumpState.STREAM_CODEC).build());
    /** The Skeleton socket. */
    public static final Supplier<AttachmentType<CyberwareSlots>> SKELETON =
            TYPES.register("skeleton", () -> AttachmentType.<CyberwareSlots>builder(() -> CyberwareSlots.EMPTY)
                    .serialize(CyberwareSlots.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, CyberwareSlots.STREAM_CODEC).build());

    /**
     * The chrome capacity limit as a percentage, default 38. A stored value of 100 reads back as 38.
     */
    public static final Supplier<AttachmentType<Integer>> CAPACITY_LIMIT =
            TYPES.register("capacity_limit", () -> AttachmentType.<Integer>builder(() -> CyberwareCapacity.DEFAULT_LIMIT)
                    .serialize(Codec.intRange(0, CyberwareCapacity.MAX_LIMIT).xmap(l -> l == CyberwareCapacity.OLD_DEFAULT_LIMIT ? CyberwareCapacity.DEFAULT_LIMIT : l, l -> l)).copyOnDeath()
                    .sync(PlayerData::connected, ByteBufCodecs.VAR_INT).build());
    /**
     * True while the player has a custom capacity limit.
     */
    public static final Supplier<AttachmentType<Boolean>> CAPACITY_CUSTOM_LIMIT =
            TYPES.register("capacity_custom_limit", () -> AttachmentType.<Boolean>builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath()
                    .sync(PlayerData::connected, ByteBufCodecs.BOOL).build());
    /**
     * Bonus capacity points on top of the regular budget.
     */
    public static final Supplier<AttachmentType<Integer>> CAPACITY_BONUS =
            TYPES.register("capacity_bonus", () -> AttachmentType.<Integer>builder(() -> 0)
                    .serialize(Codec.intRange(0, 10000)).copyOnDeath()
                    .sync(PlayerData::connected, ByteBufCodecs.VAR_INT).build());
    /**
     * Sync predicate shared by every synced attachment. The holder argument is ignored, and a sync
     * goes to the target only while its packet listener exists and the underlying network
     * connection reports itself connected. A player with no listener or a closed channel receives
     * nothing.
     */
    public static boolean connected(IAttachmentHolder holder, ServerPlayer to) {
        return to.connection != null && to.connection.getConnection().isConnected();
    }
    /**
     * Builds a CyberwareSlots socket with the same settings as CIRCULATORY, FRONTAL_CORTEX and
     * SKELETON: EMPTY default, persisted with CODEC, copied on death and synced. Unlike
     * OPERATING_SYSTEM, it serializes with CODEC rather than SINGLE_OR_LIST.
     */
    private static Supplier<AttachmentType<CyberwareSlots>> sockets(String name) {
        // The builder lambda is handed to the deferred register and runs when the registry is
        // populated, not when sockets is called. Each call therefore yields its own AttachmentType
        // under its own key.
        return TYPES.register(name, () -> AttachmentType.<CyberwareSlots>builder(() -> CyberwareSlots.EMPTY)
                .serialize(CyberwareSlots.CODEC).copyOnDeath()
                .sync(PlayerData::connected, CyberwareSlots.STREAM_CODEC).build());
    }

    /**
     * These five sockets all come from sockets, so a change to that helper changes every one of
     * them together. Each still keeps its own registry key and saved value.
     */
    public static final Supplier<AttachmentType<CyberwareSlots>> NERVOUS_SYSTEM = sockets("nervous_system");
    public static final Supplier<AttachmentType<CyberwareSlots>> INTEGUMENTARY_SYSTEM = sockets("integumentary_system");
    public static final Supplier<AttachmentType<CyberwareSlots>> LEGS = sockets("legs");
    public static final Supplier<AttachmentType<CyberwareSlots>> HANDS = sockets("hands");
    public static final Supplier<AttachmentType<CyberwareSlots>> FACE = sockets("face");
    /**
     * Persisted and copied on death but never synced, so the client receives no copy of this
     * ImplantData through the attachment.
     */
    public static final Supplier<AttachmentType<ImplantData>> CATALOGUE_STATE = TYPES.register("catalogue_state",
            () -> AttachmentType.<ImplantData>builder(() -> ImplantData.EMPTY)
                    .serialize(ImplantData.CODEC).copyOnDeath().build());
    /**
     * Synced VarInt defaulting to 0, with no serializer and no death copy, so it starts at 0 again
     * after a reload or respawn.
     */
    public static final Supplier<AttachmentType<Integer>> CATALOGUE_FLAGS = TYPES.register("catalogue_flags",
            () -> AttachmentType.<Integer>builder(() -> 0).sync(PlayerData::connected, ByteBufCodecs.VAR_INT).build());
    /**
     * The player's combat window in ticks (0..200).
     */
    public static final Supplier<AttachmentType<Integer>> COMBAT_TICKS =
            TYPES.register("combat_ticks", () -> AttachmentType.<Integer>builder(() -> 0)
                    .serialize(Codec.intRange(0, InCombat.DURATION)).sync(PlayerData::connected, ByteBufCodecs.VAR_INT).build());

    /**
     * Internal tyrosine restoration state: an active timer and a stack count.
     */
    public static final Supplier<AttachmentType<Integer>> TYROSINE_TICKS =
            TYPES.register("tyrosine_ticks", () -> AttachmentType.<Integer>builder(() -> 0)
                    .sync(PlayerData::connected, ByteBufCodecs.VAR_INT).build());
    /**
     * Stack count paired with TYROSINE_TICKS. Both are synced only, so both fall back to 0 after a
     * reload or respawn.
     */
    public static final Supplier<AttachmentType<Integer>> TYROSINE_STACKS =
            TYPES.register("tyrosine_stacks", () -> AttachmentType.<Integer>builder(() -> 0)
                    .sync(PlayerData::connected, ByteBufCodecs.VAR_INT).build());

    /**
     * Defaults to READY. Because it is persisted and copied on death, it keeps its current value
     * across reloads and respawns instead of resetting to READY.
     */
    public static final Supplier<AttachmentType<BerserkState>> BERSERK_STATE =
            TYPES.register("berserk_state", () -> AttachmentType.<BerserkState>builder(() -> BerserkState.READY)
                    .serialize(BerserkState.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, BerserkState.STREAM_CODEC).build());
    /**
     * Same lifecycle as BERSERK_STATE: READY by default, persisted, copied on death and synced.
     */
    public static final Supplier<AttachmentType<SandevistanState>> SANDEVISTAN_STATE =
            TYPES.register("sandevistan_state", () -> AttachmentType.<SandevistanState>builder(() -> SandevistanState.READY)
                    .serialize(SandevistanState.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, SandevistanState.STREAM_CODEC).build());
    /**
     * Fractional remainder of a hunger refund, in thousandths (0..999). Server-side only: never
     * synced and not copied on death.
     */
    public static final Supplier<AttachmentType<Integer>> HUNGER_REFUND_MILLI =
            TYPES.register("hunger_refund_milli", () -> AttachmentType.<Integer>builder(() -> 0)
                    .serialize(Codec.intRange(0, 999)).build());

    /**
     * Whether a Mamba slice has poisoned the player. Server-side state, never synced.
     */
    public static final Supplier<AttachmentType<Boolean>> MAMBA_POISON =
            TYPES.register("mamba_poison", () -> AttachmentType.<Boolean>builder(() -> false)
                    .serialize(Codec.BOOL).build());

    /**
     * Whether the capacity limit is enforced for this player (on by default).
     */
    public static final Supplier<AttachmentType<Boolean>> CAPACITY_ENFORCED =
            TYPES.register("capacity_enforced", () -> AttachmentType.<Boolean>builder(() -> true)
                    .serialize(Codec.BOOL).copyOnDeath()
                    .sync(PlayerData::connected, ByteBufCodecs.BOOL).build());
    /**
     * The Quantum Tuner's shared reserve.
     */
    public static final Supplier<AttachmentType<QuantumTunerState>> QUANTUM_TUNER_STATE =
            TYPES.register("quantum_tuner_state", () -> AttachmentType.<QuantumTunerState>builder(() -> new QuantumTunerState(QuantumTunerState.reserveCapacity(), 0, 0))
                    .serialize(QuantumTunerState.CODEC).copyOnDeath()
                    .sync(PlayerData::connected, QuantumTunerState.STREAM_CODEC).build());

    /** Synced gorilla state; not persisted. */
    public static final Supplier<AttachmentType<GorillaState>> GORILLA_STATE =
            TYPES.register("gorilla_state", () -> AttachmentType.<GorillaState>builder(() -> GorillaState.NONE)
                    .sync(PlayerData::connected, GorillaState.STREAM_CODEC).build());
    /** Persisted gorilla bleed state; not synced. */
    public static final Supplier<AttachmentType<GorillaBleeding.State>> GORILLA_BLEED =
            TYPES.register("gorilla_bleed", () -> AttachmentType.<GorillaBleeding.State>builder(() -> GorillaBleeding.State.EMPTY)
                    .serialize(GorillaBleeding.State.CODEC).build());

    /**
     * Bleeding flag, synced to the client.
     */
    public static final Supplier<AttachmentType<Boolean>> BLEEDING =
            TYPES.register("bleeding", () -> AttachmentType.<Boolean>builder(() -> false)
                    .sync(PlayerData::connected, ByteBufCodecs.BOOL).build());
    /**
     * The player's Mono-Wire state, synced to the client.
     */
    public static final Supplier<AttachmentType<MonowireState>> MONOWIRE_STATE =
            TYPES.register("monowire_state", () -> AttachmentType.<MonowireState>builder(() -> MonowireState.RETRACTED)
                    .sync(PlayerData::connected, MonowireState.STREAM_CODEC).build());
    /**
     * The left arm's Mono-Wire state. Mirrors {@link #MONOWIRE_STATE}: one per arm.
     */
    public static final Supplier<AttachmentType<MonowireState>> MONOWIRE_STATE_LEFT =
            TYPES.register("monowire_state_left", () -> AttachmentType.<MonowireState>builder(() -> MonowireState.RETRACTED)
                    .sync(PlayerData::connected, MonowireState.STREAM_CODEC).build());
    /**
     * Grenade Launcher state: a deploy flag plus a shot counter.
     */
    public static final Supplier<AttachmentType<Boolean>> LAUNCHER_DEPLOYED =
            TYPES.register("launcher_deployed", () -> AttachmentType.<Boolean>builder(() -> false)
                    .sync(PlayerData::connected, ByteBufCodecs.BOOL).build());
    /**
     * Shot counter defaulting to 0. Like the other launcher entries, it is synced but neither
     * persisted nor copied on death.
     */
    public static final Supplier<AttachmentType<Integer>> LAUNCHER_SHOT =
            TYPES.register("launcher_shot", () -> AttachmentType.<Integer>builder(() -> 0)
                    .sync(PlayerData::connected, ByteBufCodecs.VAR_INT).build());

    /** The right arm's own grenade launcher, same shape as left. */
    public static final Supplier<AttachmentType<Boolean>> LAUNCHER_DEPLOYED_RIGHT =
            TYPES.register("launcher_deployed_right", () -> AttachmentType.<Boolean>builder(() -> false)
                    .sync(PlayerData::connected, ByteBufCodecs.BOOL).build());
    /**
     * Counterpart of LAUNCHER_SHOT under its own key, so the two counters are stored and synced
     * independently.
     */
    public static final Supplier<AttachmentType<Integer>> LAUNCHER_SHOT_RIGHT =
            TYPES.register("launcher_shot_right", () -> AttachmentType.<Integer>builder(() -> 0)
                    .sync(PlayerData::connected, ByteBufCodecs.VAR_INT).build());
    /**
     * Whether each launcher is currently mid-fire.
     */
    public static final Supplier<AttachmentType<Boolean>> LAUNCHER_FIRING =
            TYPES.register("launcher_firing", () -> AttachmentType.<Boolean>builder(() -> false)
                    .sync(PlayerData::connected, ByteBufCodecs.BOOL).build());
    /**
     * Counterpart of LAUNCHER_FIRING, stored under launcher_firing_right and synced on its own.
     */
    public static final Supplier<AttachmentType<Boolean>> LAUNCHER_FIRING_RIGHT =
            TYPES.register("launcher_firing_right", () -> AttachmentType.<Boolean>builder(() -> false)
                    .sync(PlayerData::connected, ByteBufCodecs.BOOL).build());

    /**
     * Heavy-fire state per launcher.
     */
    public static final Supplier<AttachmentType<Integer>> LAUNCHER_HEAVY =
            TYPES.register("launcher_heavy", () -> AttachmentType.<Integer>builder(() -> 0)
                    .sync(PlayerData::connected, ByteBufCodecs.VAR_INT).build());
    /**
     * Counterpart of LAUNCHER_HEAVY. Both start at 0 and are sync-only, so any value is lost on
     * reload or respawn.
     */
    public static final Supplier<AttachmentType<Integer>> LAUNCHER_HEAVY_RIGHT =
            TYPES.register("launcher_heavy_right", () -> AttachmentType.<Integer>builder(() -> 0)
                    .sync(PlayerData::connected, ByteBufCodecs.VAR_INT).build());

    /**
     * The Cyber-Mantis state; the left and right arms each have their own.
     */
    public static final Supplier<AttachmentType<MantisState>> MANTIS_STATE =
            TYPES.register("mantis_state", () -> AttachmentType.<MantisState>builder(() -> MantisState.RETRACTED)
                    .sync(PlayerData::connected, MantisState.STREAM_CODEC).build());
    /**
     * Counterpart of MANTIS_STATE. Both default to RETRACTED and have neither serializer nor death
     * copy, so they come back retracted after a reload or respawn.
     */
    public static final Supplier<AttachmentType<MantisState>> MANTIS_STATE_LEFT =
            TYPES.register("mantis_state_left", () -> AttachmentType.<MantisState>builder(() -> MantisState.RETRACTED)
                    .sync(PlayerData::connected, MantisState.STREAM_CODEC).build());
    /**
     * Synced only and defaulting to ArmRecharge.State.NONE, so any value is dropped on reload or
     * respawn and starts again from NONE.
     */
    public static final Supplier<AttachmentType<ArmRecharge.State>> ARM_RECHARGE =
            TYPES.register("arm_recharge", () -> AttachmentType.<ArmRecharge.State>builder(() -> ArmRecharge.State.NONE)
                    .sync(PlayerData::connected, ArmRecharge.State.STREAM_CODEC).build());
}
