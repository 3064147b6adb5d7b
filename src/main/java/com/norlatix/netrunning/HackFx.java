/*
 * Builds the feedback for quickhacks: a small packet sent to players tracking an entity, plus
 * server-spawned particles and sounds around it. landed and chain send the packet, with landed
 * also choosing a per-hack display length and playing that hack's particle and sound mix. ongoing
 * adds sparse particles for effects that last, gated by the tick count it is given. color maps
 * each hack to a display colour, and dust and burst share the particle maths.
 */
package com.norlatix.netrunning;

import java.util.Collection;
import java.util.function.Consumer;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/** Quickhack visual and sound feedback: a packet for clients plus per-quickhack particles and
    sounds at the target. */
public final class HackFx {
    /** Hack landed on the target. */
    public static final int LAND = 0;
    /** Hack jumped from one entity to another. */
    public static final int CHAIN = 1;

    /** Client-side handler for incoming effects; a no-op until the client sets it. */
    public static Consumer<Fx> receiver = fx -> {};

    /** Payload telling clients which hack effect to show, between which entities and for how long. */
    public record Fx(int kind, int hack, int from, int to, int ticks) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Fx> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("norlatix", "hack_fx"));
        /**
         * Writes the five ints as varints in record order; reading rebuilds Fx through the
         * canonical constructor, so field order here must match the record.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Fx> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Fx::kind,
                ByteBufCodecs.VAR_INT, Fx::hack,
                ByteBufCodecs.VAR_INT, Fx::from,
                ByteBufCodecs.VAR_INT, Fx::to,
                ByteBufCodecs.VAR_INT, Fx::ticks,
                Fx::new);

        @Override
        public CustomPacketPayload.Type<Fx> type() {
            return TYPE;
        }
    }

    /** Own colour for a few quickhacks, otherwise the colour of the quickhack's kind. */
    public static int color(Quickhack hack) {
        return switch (hack) {
            case BLACKWALL_GATEWAY -> 0xD0102C; // red
            case SHORT_CIRCUIT -> 0x9AD8FF; // light blue
            case CONTAGION -> 0x6BE04A; // green
            // This inner switch has no default, so it must name every kind; a new kind will not
            // compile until it gets a colour.
            default -> switch (hack.kind) {
                case COMBAT -> 0xFF8A2A;
                case DEVICE -> 0x7FD8FF;
                case COVERT -> 0x2AE0C8;
                case CONTROL -> 0xFFD23A;
                case ULTIMATE -> 0xE040FF;
            };
        };
    }

    static void chain(Entity from, Entity to, Quickhack hack) {
        // Chain packets carry a duration of 0 and go to those tracking the receiving entity, plus
        // that entity if it is a player.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(to,
                new Fx(CHAIN, hack.ordinal(), from.getId(), to.getId(), 0));
    }

    /** The hack landed: tell clients and play this quickhack's particles and sounds at the target. */
    static void landed(Entity caster, Entity target, Quickhack hack, boolean mechanical) {
        if (!(target.level() instanceof ServerLevel level)) return;
        // Display length in ticks sent to clients: for example 12 for short circuit, while
        // overheat and contagion use the hack's own duration.
        int ticks = switch (hack) {
            case SHORT_CIRCUIT -> 12;
            case BLACKWALL_GATEWAY -> 40;
            case OVERHEAT, CONTAGION -> hack.duration();
            default -> 8;
        };
        // The packet carries the hack's ordinal, so client and server must share the same
        // Quickhack order.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                new Fx(LAND, hack.ordinal(), caster.getId(), target.getId(), ticks));
        switch (hack) {
            case SHORT_CIRCUIT -> {
                // More sparks and some smoke on mechanical targets.
                burst(level, target, ParticleTypes.ELECTRIC_SPARK, mechanical ? 48 : 28, 0.25);
                burst(level, target, dust(0xDDF4FF, 1.2f), 16, 0.05);
                if (mechanical) burst(level, target, ParticleTypes.LARGE_SMOKE, 6, 0.02);
                sound(target, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.5f, 1.8f);
                sound(target, SoundEvents.BEACON_DEACTIVATE, 0.6f, 2.0f);
            }
            case CONTAGION -> {
                burst(level, target, dust(0x6BE04A, 1.4f), 24, 0.02);
                burst(level, target, dust(0x2E7A1E, 1.8f), 10, 0.01);
                sound(target, SoundEvents.SLIME_SQUISH, 0.9f, 0.6f);
                sound(target, SoundEvents.BREWING_STAND_BREW, 0.5f, 1.6f);
            }
            case BLACKWALL_GATEWAY -> {
                burst(level, target, dust(0xD0102C, 1.6f), 36, 0.03);
                burst(level, target, dust(0x120004, 2.0f), 24, 0.02); // near-black
                burst(level, target, ParticleTypes.ELECTRIC_SPARK, 10, 0.1);
                sound(target, SoundEvents.WARDEN_SONIC_CHARGE, 0.9f, 0.6f);
                sound(target, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 0.8f, 0.5f);
            }
            case OVERHEAT -> {
                burst(level, target, ParticleTypes.WHITE_SMOKE, 14, 0.03);
                burst(level, target, ParticleTypes.SMALL_FLAME, 12, 0.02);
                burst(level, target, ParticleTypes.LAVA, 3, 0.0);
                sound(target, SoundEvents.FIRECHARGE_USE, 0.8f, 0.8f);
                sound(target, SoundEvents.LAVA_EXTINGUISH, 0.5f, 1.4f);
            }
            default -> {
                burst(level, target, ParticleTypes.ELECTRIC_SPARK, 12, 0.1);
                sound(target, SoundEvents.BEACON_DEACTIVATE, 0.4f, 2.0f);
            }
        }
    }

    /** Periodic particles while overheat or contagion is active on the target. */
    static void ongoing(Entity target, Collection<Quickhack> hacks, long time) {
        if (!(target.level() instanceof ServerLevel level)) return;
        // With time 40 the overheat branch shows lava, flame and smoke, and contagion shows dust
        // and sneeze; 10 and 20 are multiples of 5, so those inner checks still pass this gate.
        if (time % 5 != 0) return; // 4/sec is plenty for visuals
        if (hacks.contains(Quickhack.OVERHEAT)) {
            burst(level, target, ParticleTypes.FALLING_LAVA, 2, 0.0);
            burst(level, target, ParticleTypes.SMALL_FLAME, 2, 0.01);
            // Smoke every tenth tick adds to the five-tick lava and flame without thickening them.
            if (time % 10 == 0) burst(level, target, ParticleTypes.WHITE_SMOKE, 2, 0.02);
        }
        if (hacks.contains(Quickhack.CONTAGION)) {
            burst(level, target, dust(0x6BE04A, 1.1f), 4, 0.01);
            if (time % 20 == 0) burst(level, target, ParticleTypes.SNEEZE, 2, 0.01);
        }
    }

    private static DustParticleOptions dust(int rgb, float size) {
        // Splits the RGB int into bytes and scales each to 0..1; for 0x6BE04A the red byte 0x6B is
        // 107, giving about 0.42.
        return new DustParticleOptions(
                new Vector3f((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f), size);
    }

    private static void burst(ServerLevel level, Entity entity, ParticleOptions particle,
            int count, double speed) {
        // Spread is about half the hitbox width and under half its height, so particles stay
        // mostly on the body.
        double width = entity.getBbWidth() * 0.45;
        double height = entity.getBbHeight() * 0.4;
        // Particles spawn at the hitbox's mid-height, not at the feet, so they cover the middle of
        // the entity.
        level.sendParticles(particle, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                count, width, height, width, speed);
    }

    private static void sound(Entity entity, SoundEvent event, float volume, float pitch) {
        // A null player means the sound plays for everyone nearby, the caster included, in the
        // players sound category.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                event, SoundSource.PLAYERS, volume, pitch);
    }
}
