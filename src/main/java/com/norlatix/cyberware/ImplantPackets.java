/*
 * Registers the packets a client sends to the server to change implant display, eye layout and
 * colours, report jump input, control cyber arms and limbs, queue implant removals and activate
 * abilities. Each nested record carries a few ints or a short string, pairs a StreamCodec with a
 * channel id under the "norlatix" namespace, and is bound in register to a handler that acts on
 * the sending player. Handlers check what they can here (colour keys, limb parts, ability indices,
 * the disabled state for arm actions) and pass the rest to the implant, limb and surgery classes.
 * register has to be called from the payload registration event.
 */
package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.surgery.Surgery;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ImplantPackets {
    /**
     * Every handler works on context.player(). The arm packet uses registrar version "3" and the
     * others use "1".
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToServer(SetDisplay.TYPE, SetDisplay.CODEC, (packet, context) -> {
                    // Reads the stored display value, applies with() for this one implant name and
                    // flags, and writes the result back with setData, so the update goes through
                    // the value that was already stored.
                    Player player = context.player();
                    player.setData(
                            PlayerData.IMPLANT_DISPLAY,
                            player.getData(PlayerData.IMPLANT_DISPLAY).with(packet.implant(), packet.flags()));
                });

        // The decoded eye layout replaces the stored one as a whole.
        event.registrar("1")
                .playToServer(SetEyes.TYPE, SetEyes.CODEC, (packet, context) ->
                        context.player().setData(PlayerData.EYE_LAYOUT, packet.layout()));

        event.registrar("1")
                .playToServer(SetColor.TYPE, SetColor.CODEC, (packet, context) -> {
                    // A key that ImplantColors rejects makes the handler return before any data is
                    // touched; an accepted key stores the sent rgb int unchanged.
                    if (!ImplantColors.valid(packet.key())) {
                        return;
                    }

                    Player player = context.player();
                    player.setData(
                            PlayerData.IMPLANT_COLORS,
                            player.getData(PlayerData.IMPLANT_COLORS).with(packet.key(), packet.rgb()));
                });

        // The raw action int from the packet goes straight to MovementImplants.request.
        event.registrar("1")
                .playToServer(JumpInput.TYPE, JumpInput.CODEC, (packet, context) ->
                        MovementImplants.request(context.player(), packet.action()));

        event.registrar("1")
                .playToServer(Limb.TYPE, Limb.CODEC, (packet, context) -> {
                    Player player = context.player();
                    // limb() gives null for an out-of-range ordinal or for a part outside
                    // CyberLimbs.PARTS, so such packets do nothing.
                    BodyPart part = packet.limb();
                    if (part == null) {
                        return;
                    }

                    // SYNTHSKIN and CHROME share one call whose flag is true only for SYNTHSKIN.
                    // REMOVE uses the part ordinal as the removal index in the LIMBS category. Any
                    // other action value reaches the empty default.
                    switch (packet.action()) {
                        case Limb.TARGET -> CyberLimbs.request(player, part);
                        case Limb.REMOVE ->
                                Surgery.requestRemoval(player, new Surgery.Removal(Surgery.LIMBS, part.ordinal()));
                        case Limb.SYNTHSKIN, Limb.CHROME ->
                                CyberLimbs.synthskin(player, part, packet.action() == Limb.SYNTHSKIN);
                        default -> {
                        }
                    }
                });

        event.registrar("3")
                .playToServer(Arm.TYPE, Arm.CODEC, (packet, context) -> {
                    Player player = context.player();
                    // Only the four actions that operate the arm are refused while
                    // DisabledNotice.blocked is true; REMOVE, TARGET and CANCEL are handled either
                    // way.
                    if ((packet.action() == Arm.TOGGLE || packet.action() == Arm.ACT || packet.action() == Arm.CHARGE
                                    || packet.action() == Arm.RELEASE)
                            && DisabledNotice.blocked(player)) {
                        return;
                    }

                    // ACT and RELEASE forward the target from the packet, which is NO_TARGET (-1)
                    // when the client built it without one.
                    switch (packet.action()) {
                        case Arm.TOGGLE -> ArmControls.toggle(player);
                        case Arm.ACT -> ArmControls.act(player, packet.arm(), packet.target());
                        // Removal takes the raw side int (1 for left, 0 for right as written by
                        // of), not the HumanoidArm from arm().
                        case Arm.REMOVE -> Surgery.requestRemoval(
                                player,
                                new Surgery.Removal(Surgery.ARMS, packet.side()));
                        case Arm.TARGET -> ArmImplants.request(player, packet.arm());
                        case Arm.CHARGE -> ArmControls.charge(player, packet.arm());
                        case Arm.RELEASE -> ArmControls.release(player, packet.arm(), packet.target());
                        case Arm.CANCEL -> ArmControls.cancel(player, packet.arm());
                        default -> {
                        }
                    }
                });

        // The operating system slot index from the packet becomes the removal index.
        event.registrar("1")
                .playToServer(RemoveOperatingSystem.TYPE, RemoveOperatingSystem.CODEC, (packet, context) ->
                        Surgery.requestRemoval(
                                context.player(),
                                new Surgery.Removal(Surgery.OPERATING_SYSTEM, packet.index())));

        // Both the removal category and the index come from the packet as sent.
        event.registrar("1")
                .playToServer(RemoveInternal.TYPE, RemoveInternal.CODEC, (packet, context) ->
                        Surgery.requestRemoval(
                                context.player(),
                                new Surgery.Removal(packet.category(), packet.index())));

        event.registrar("1")
                .playToServer(Activate.TYPE, Activate.CODEC, (packet, context) -> {
                    // Treats ability as an ImplantAbility ordinal; with five constants, values 0
                    // to 4 activate one and -1 or 5 are ignored.
                    if (packet.ability() >= 0 && packet.ability() < ImplantAbility.values().length) {
                        ImplantAbility.values()[packet.ability()].activate(context.player());
                    }
                });
    }

    /**
     * Arm action and target for one side. action is one of the constants below, side is 1 for left
     * and otherwise right, and target is NO_TARGET when there is none.
     */
    public record Arm(int action, int side, int target) implements CustomPacketPayload {
        public static final int TOGGLE = 0;
        public static final int ACT = 1;
        public static final int REMOVE = 2;
        public static final int TARGET = 3;
        public static final int CHARGE = 4;
        public static final int RELEASE = 5;
        public static final int CANCEL = 6;
        public static final int NO_TARGET = -1;

        public static final Type<Arm> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "arm_control"));
        /**
         * Writes three VAR_INTs in the order action, side, target and reads them back into the
         * three-argument canonical constructor.
         */
        public static final StreamCodec<ByteBuf, Arm> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                Arm::action,
                ByteBufCodecs.VAR_INT,
                Arm::side,
                ByteBufCodecs.VAR_INT,
                Arm::target,
                Arm::new);

        /**
         * Builds a packet that carries NO_TARGET for actions that need no target.
         */
        public Arm(int action, int side) {
            this(action, side, NO_TARGET);
        }

        public static Arm of(int action, HumanoidArm side) {
            return of(action, side, NO_TARGET);
        }

        public static Arm of(int action, HumanoidArm side, int target) {
            // LEFT is encoded as 1 and any other arm as 0, matching what arm() decodes.
            return new Arm(action, side == HumanoidArm.LEFT ? 1 : 0, target);
        }

        public HumanoidArm arm() {
            // Only 1 decodes to LEFT; 0 and any other value, such as 7, read as RIGHT.
            return side == 1 ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        }

        @Override
        public Type<Arm> type() {
            return TYPE;
        }
    }

    /**
     * Limb action with part holding a BodyPart ordinal; the action constants are TARGET, REMOVE,
     * SYNTHSKIN and CHROME.
     */
    public record Limb(int action, int part) implements CustomPacketPayload {
        public static final int TARGET = 0;
        public static final int REMOVE = 1;
        public static final int SYNTHSKIN = 2;
        public static final int CHROME = 3;

        public static final Type<Limb> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "limb_frame"));
        public static final StreamCodec<ByteBuf, Limb> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                Limb::action,
                ByteBufCodecs.VAR_INT,
                Limb::part,
                Limb::new);

        /**
         * Stores the ordinal of part, which limb() turns back into a BodyPart on the server.
         */
        public static Limb of(int action, BodyPart part) {
            return new Limb(action, part.ordinal());
        }

        public BodyPart limb() {
            BodyPart[] parts = BodyPart.values();
            // For example, part 2 gives BodyPart.values()[2] only if CyberLimbs.PARTS contains
            // that part; otherwise the result is null.
            return part >= 0 && part < parts.length && CyberLimbs.PARTS.contains(parts[part]) ? parts[part] : null;
        }

        @Override
        public Type<Limb> type() {
            return TYPE;
        }
    }

    /**
     * Colour for a named implant key; the key is capped at 64 characters by its string codec and
     * rgb is sent as a full int.
     */
    public record SetColor(String key, int rgb) implements CustomPacketPayload {
        public static final Type<SetColor> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "implant_color"));
        public static final StreamCodec<ByteBuf, SetColor> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64),
                SetColor::key,
                ByteBufCodecs.INT,
                SetColor::rgb,
                SetColor::new);

        @Override
        public Type<SetColor> type() {
            return TYPE;
        }
    }

    public record SetEyes(EyeLayout layout) implements CustomPacketPayload {
        public static final Type<SetEyes> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "eye_layout"));
        /**
         * Reuses EyeLayout's own stream codec and wraps the decoded value in this record.
         */
        public static final StreamCodec<ByteBuf, SetEyes> CODEC =
                EyeLayout.STREAM_CODEC.map(SetEyes::new, SetEyes::layout);

        @Override
        public Type<SetEyes> type() {
            return TYPE;
        }
    }

    /**
     * Display flags for one implant, named by a string of at most 64 characters, with the flags
     * sent as a VAR_INT.
     */
    public record SetDisplay(String implant, int flags) implements CustomPacketPayload {
        public static final Type<SetDisplay> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "implant_display"));
        public static final StreamCodec<ByteBuf, SetDisplay> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64),
                SetDisplay::implant,
                ByteBufCodecs.VAR_INT,
                SetDisplay::flags,
                SetDisplay::new);

        @Override
        public Type<SetDisplay> type() {
            return TYPE;
        }
    }

    /**
     * Removal request naming a surgery category and an index within it, both VAR_INTs.
     */
    public record RemoveInternal(int category, int index) implements CustomPacketPayload {
        public static final Type<RemoveInternal> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "remove_internal"));
        public static final StreamCodec<ByteBuf, RemoveInternal> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                RemoveInternal::category,
                ByteBufCodecs.VAR_INT,
                RemoveInternal::index,
                RemoveInternal::new);

        @Override
        public Type<RemoveInternal> type() {
            return TYPE;
        }
    }

    /**
     * Jump input state sent as one VAR_INT action.
     */
    public record JumpInput(int action) implements CustomPacketPayload {
        public static final Type<JumpInput> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "implant_jump"));
        /**
         * Encodes the record as its single int, with no other framing.
         */
        public static final StreamCodec<ByteBuf, JumpInput> CODEC =
                ByteBufCodecs.VAR_INT.map(JumpInput::new, JumpInput::action);

        @Override
        public Type<JumpInput> type() {
            return TYPE;
        }
    }

    /**
     * Ability ordinal to activate; the server range-checks it against ImplantAbility.values().
     */
    public record Activate(int ability) implements CustomPacketPayload {
        public static final Type<Activate> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "activate_implant"));
        public static final StreamCodec<ByteBuf, Activate> CODEC =
                ByteBufCodecs.VAR_INT.map(Activate::new, Activate::ability);

        @Override
        public Type<Activate> type() {
            return TYPE;
        }
    }

    /**
     * Operating system slot to remove, sent as one VAR_INT.
     */
    public record RemoveOperatingSystem(int index) implements CustomPacketPayload {
        public static final Type<RemoveOperatingSystem> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("norlatix", "remove_operating_system"));
        public static final StreamCodec<ByteBuf, RemoveOperatingSystem> CODEC =
                ByteBufCodecs.VAR_INT.map(RemoveOperatingSystem::new, RemoveOperatingSystem::index);

        @Override
        public Type<RemoveOperatingSystem> type() {
            return TYPE;
        }
    }
}
