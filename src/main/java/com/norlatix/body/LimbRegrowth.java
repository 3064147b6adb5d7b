package com.norlatix.body;

import com.norlatix.cyberware.ArmImplants;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The Regeneration effect regrows missing limbs one at a time: torso first, then arms (main arm
 * side first), then legs, then hands (main side first), then feet. A limb can only regrow once
 * its parent is in place. Vital parts never regrow.
 *
 * Progress is only advanced on the server.
 */
@EventBusSubscriber(modid = "norlatix")
public record LimbRegrowth(int part, float progress) {

    /**
     * Part -1 means nothing is regrowing. The constructor turns any out-of-range part into this
     * value.
     */
    public static final LimbRegrowth NONE = new LimbRegrowth(-1, 0f);

    /** Base ticks at Regeneration I. Each extra level adds the same amount of progress per tick. */
    public static final int TICKS = 200;

    /** Length fraction a regrowing limb starts at. */
    public static final float START = 0.15f;

    public static final Codec<LimbRegrowth> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("part").forGetter(LimbRegrowth::part),
            Codec.FLOAT.fieldOf("progress").forGetter(LimbRegrowth::progress)
    ).apply(i, LimbRegrowth::new));

    public static final StreamCodec<ByteBuf, LimbRegrowth> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LimbRegrowth::part,
            ByteBufCodecs.FLOAT, LimbRegrowth::progress,
            LimbRegrowth::new
    );

    /**
     * Decoded values can carry any int or float. A part outside BodyPart's ordinals becomes NONE,
     * and progress is forced into 0..1.
     */
    public LimbRegrowth {
        if (part < 0 || part >= BodyPart.values().length) {
            part = -1;
            progress = 0f;
        }
        // NaN would pass through Math.clamp unchanged, so non-finite values are zeroed first.
        progress = Float.isFinite(progress) ? Math.clamp(progress, 0f, 1f) : 0f;
    }

    public BodyPart growing() {
        return part < 0 ? null : BodyPart.values()[part];
    }

    public static LimbRegrowth get(Player player) {
        return player.getData(LimbAttachments.REGROWTH);
    }

    /** True for the part actually regrowing and for its parent. */
    public static boolean growing(Player player, BodyPart limb) {
        BodyPart g = get(player).growing();
        return g != null && (g == limb || g.parent() == limb);
    }

    /** How far along this limb is as a 0..1 factor of its scale. 1 once it's back out. */
    public static float length(Player player, BodyPart limb) {
        LimbRegrowth r = get(player);
        BodyPart g = r.growing();
        if (!growing(player, limb)) return 1f;
        // The growing part scales from START and its parent from 0.75. At progress 0.5 the part is
        // 0.15 + 0.85 * 0.5 = 0.575 and the parent is 0.875.
        float from = g == limb ? START : 0.75f;
        return from + (1f - from) * r.progress;
    }

    /** Next part to regrow, or null if nothing can. */
    static BodyPart next(Player player, LimbState body) {
        // The torso comes first. With the head missing nothing regrows, and regrows() agrees.
        if (body.isMissing(BodyPart.BODY)) return body.isMissing(BodyPart.HEAD) ? null : BodyPart.BODY;
        boolean left = player.getMainArm() == HumanoidArm.LEFT;
        List<BodyPart> order = List.of(
                left ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM,
                left ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM,
                BodyPart.LEFT_LEG,
                BodyPart.RIGHT_LEG,
                left ? BodyPart.LEFT_HAND : BodyPart.RIGHT_HAND,
                left ? BodyPart.RIGHT_HAND : BodyPart.LEFT_HAND,
                BodyPart.LEFT_FOOT,
                BodyPart.RIGHT_FOOT);
        for (BodyPart p : order) if (regrows(player, body, p)) return p;
        return null;
    }

    /** Arms and hands whose side has a limb-replacing implant don't regrow. */
    static boolean regrows(Player player, LimbState body, BodyPart part) {
        // Vital parts, parts already present, and any part while the head is missing never regrow.
        if (part.isVital() || !body.isMissing(part) || body.isMissing(BodyPart.HEAD)) return false;
        if (part == BodyPart.BODY) return true;
        // Every other part needs the torso and its own parent present.
        if (body.isMissing(BodyPart.BODY) || (part.parent() != null && body.isMissing(part.parent())))
            return false;
        // Only arms and hands map to a side. Legs and feet skip the implant check.
        HumanoidArm a = part == BodyPart.LEFT_ARM || part == BodyPart.LEFT_HAND ? HumanoidArm.LEFT
                : part == BodyPart.RIGHT_ARM || part == BodyPart.RIGHT_HAND ? HumanoidArm.RIGHT : null;
        return a == null || !ArmImplants.get(player, a).replacesLimb();
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // On the client, progress is read from synced data, never advanced.
        if (player.level().isClientSide()) return;
        LimbState body = LimbAttachments.get(player);
        LimbRegrowth r = get(player);
        BodyPart growing = r.growing();

        // Anything that should no longer regrow (e.g. a limb became replaceable) loses the slot
        // instead of wedging next() forever.
        if (growing != null && !regrows(player, body, growing)) {
            player.setData(LimbAttachments.REGROWTH, NONE);
            growing = null;
            r = NONE;
        }

        MobEffectInstance regen = player.getEffect(MobEffects.REGENERATION);
        // Progress is kept, not reset, while the effect is absent or the player is dead.
        if (regen == null || !player.isAlive()) return;

        if (growing == null) {
            growing = next(player, body);
            if (growing == null) return;
            // A newly picked slot is only stored once progress is written below.
            r = new LimbRegrowth(growing.ordinal(), 0f);
        }

        float progress = r.progress + (regen.getAmplifier() + 1) / (float) TICKS;
        if (progress < 1f) {
            player.setData(LimbAttachments.REGROWTH, new LimbRegrowth(growing.ordinal(), progress));
            // Dimensions follow the extending limb.
            player.refreshDimensions();
            return;
        }

        // Finished: clear the slot and restore the part.
        player.setData(LimbAttachments.REGROWTH, LimbRegrowth.NONE);
        // The torso only clears its own bit, so limbs lost with it stay missing and regrow one by
        // one. restore() clears the whole subtree, and its parent check cannot throw here because
        // regrows() already required the parent.
        LimbAttachments.set(player, growing == BodyPart.BODY ? body.restoreTorso() : body.restore(growing));
        // A null player means every nearby player hears it, including this one.
        player.level().playSound(null, player.getX(), player.getY() + 1d, player.getZ(),
                SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.6f, 1.4f);
    }
}
