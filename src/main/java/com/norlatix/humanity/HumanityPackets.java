/*
 * Declares five server-to-client payloads with their wire codecs and registers them under protocol
 * version "1". The send helper delivers a single payload to one player. On the receiving side,
 * each handler forwards the payload to one of three public static consumers. These consumers start
 * as no-ops, so packets that arrive before client code assigns them are dropped. SyringeStart,
 * SyringeStop and Notice all share syringeReceiver, so whatever is assigned there must tell them
 * apart by type. Each hand-written codec must read its fields in exactly the order it writes them.
 */
package com.norlatix.humanity;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class HumanityPackets {

    /**
     * The registered handlers read these fields each time a packet arrives, so reassigning one
     * affects only later packets.
     */
    public static Consumer<Episode> clientReceiver = p -> {};
    public static Consumer<CustomPacketPayload> syringeReceiver = p -> {};
    public static Consumer<Shot> shotReceiver = s -> {};

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload registered through this registrar is tagged with version "1".
        PayloadRegistrar r = event.registrar("1");
        r.playToClient(Episode.TYPE, Episode.CODEC, (p, c) -> clientReceiver.accept(p));
        r.playToClient(SyringeStart.TYPE, SyringeStart.CODEC, (p, c) -> syringeReceiver.accept(p));
        r.playToClient(SyringeStop.TYPE, SyringeStop.CODEC, (p, c) -> syringeReceiver.accept(p));
        // Notice shares the syringe consumer rather than having its own.
        r.playToClient(Notice.TYPE, Notice.CODEC, (p, c) -> syringeReceiver.accept(p));
        r.playToClient(Shot.TYPE, Shot.CODEC, (p, c) -> shotReceiver.accept(p));
    }

    static void send(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /** Server-to-client episode packet. */
    public record Episode(int kind, float intensity, int attack, boolean spacing, CompoundTag hallucination)
            implements CustomPacketPayload {

        /**
         * Values intended for the kind field.
         */
        public static final int EPISODE = 0, CLEAR = 1;
        public static final String PLAYER = "player", ENTITY = "entity";

        public static final Type<Episode> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("norlatix", "psychosis_episode"));

        /**
         * Wire order is kind, intensity, attack, spacing, hallucination. The two ints are VarInts,
         * so small values take a single byte.
         */
        public static final StreamCodec<ByteBuf, Episode> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Episode::kind,
                ByteBufCodecs.FLOAT, Episode::intensity,
                ByteBufCodecs.VAR_INT, Episode::attack,
                ByteBufCodecs.BOOL, Episode::spacing,
                ByteBufCodecs.COMPOUND_TAG, Episode::hallucination,
                Episode::new);

        @Override
        public Type<Episode> type() {
            return TYPE;
        }
    }

    /** Server-to-client: starts a syringe animation. */
    public record SyringeStart(int actor, boolean other, boolean accelerated, int target,
                               double actorX, double actorZ, double targetX, double targetZ)
            implements CustomPacketPayload {

        public static final Type<SyringeStart> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("norlatix", "syringe_animation"));

        /**
         * Written by hand for eight fields. Java evaluates constructor arguments left to right, so
         * decode reads in the same order encode writes: actor, other, accelerated, target, then
         * the four coordinates. Only X and Z positions are sent; no Y value is carried.
         */
        public static final StreamCodec<ByteBuf, SyringeStart> CODEC = new StreamCodec<>() {
            @Override
            public SyringeStart decode(ByteBuf b) {
                return new SyringeStart(ByteBufCodecs.VAR_INT.decode(b), b.readBoolean(),
                        b.readBoolean(), ByteBufCodecs.VAR_INT.decode(b),
                        b.readDouble(), b.readDouble(), b.readDouble(), b.readDouble());
            }

            @Override
            public void encode(ByteBuf b, SyringeStart p) {
                ByteBufCodecs.VAR_INT.encode(b, p.actor);
                b.writeBoolean(p.other);
                b.writeBoolean(p.accelerated);
                ByteBufCodecs.VAR_INT.encode(b, p.target);
                b.writeDouble(p.actorX);
                b.writeDouble(p.actorZ);
                b.writeDouble(p.targetX);
                b.writeDouble(p.targetZ);
            }
        };

        @Override
        public Type<SyringeStart> type() {
            return TYPE;
        }
    }

    /** Server-to-client: stops an actor's syringe animation. */
    public record SyringeStop(int actor) implements CustomPacketPayload {

        public static final Type<SyringeStop> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("norlatix", "syringe_animation_stop"));

        /**
         * The whole payload is a single VarInt holding the actor id.
         */
        public static final StreamCodec<ByteBuf, SyringeStop> CODEC =
                ByteBufCodecs.VAR_INT.map(SyringeStop::new, SyringeStop::actor);

        @Override
        public Type<SyringeStop> type() {
            return TYPE;
        }
    }

    /** Immunosuppressant notice: the suppression was applied or has expired. */
    public record Notice(int kind, double amount) implements CustomPacketPayload {

        /**
         * Values intended for kind, telling an application apart from an expiry.
         */
        public static final int APPLIED = 0, EXPIRED = 1;

        public static final Type<Notice> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("norlatix", "immunosuppressant_notice"));

        /**
         * Wire order is kind as a VarInt, then amount as a full double.
         */
        public static final StreamCodec<ByteBuf, Notice> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Notice::kind,
                ByteBufCodecs.DOUBLE, Notice::amount,
                Notice::new);

        @Override
        public Type<Notice> type() {
            return TYPE;
        }
    }

    /** Server-to-client cyberpsycho shot. */
    public record Shot(int shooter, Vec3 origin, Vec3 velocity, boolean loud) implements CustomPacketPayload {

        public static final Type<Shot> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("norlatix", "cyberpsycho_shot"));

        /**
         * Layout is the shooter VarInt, then origin x, y, z and velocity x, y, z as six doubles
         * (48 bytes), then the loud flag. Decode depends on left-to-right argument evaluation to
         * rebuild both vectors in that order.
         */
        public static final StreamCodec<ByteBuf, Shot> CODEC = new StreamCodec<>() {
            @Override
            public Shot decode(ByteBuf b) {
                return new Shot(ByteBufCodecs.VAR_INT.decode(b),
                        new Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                        new Vec3(b.readDouble(), b.readDouble(), b.readDouble()), b.readBoolean());
            }

            @Override
            public void encode(ByteBuf b, Shot p) {
                ByteBufCodecs.VAR_INT.encode(b, p.shooter);
                b.writeDouble(p.origin.x);
                b.writeDouble(p.origin.y);
                b.writeDouble(p.origin.z);
                b.writeDouble(p.velocity.x);
                b.writeDouble(p.velocity.y);
                b.writeDouble(p.velocity.z);
                b.writeBoolean(p.loud);
            }
        };

        @Override
        public Type<Shot> type() {
            return TYPE;
        }
    }
}
