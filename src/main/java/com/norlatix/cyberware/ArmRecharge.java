/*
 * Tracks each arm's recharge on the server by comparing the longest cooldown of the four arm
 * implants against a copy it counts down itself. Player data is written only when the real value
 * leaves that countdown: a jump up starts a new recharge and records its length, a drop records a
 * shortening. Between writes the stored remaining value stays as last written.
 */
package com.norlatix.cyberware;

import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.mantis.MantisImplant;
import com.norlatix.monowire.MonowireCombat;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Keeps each arm's remaining recharge, and the length of its latest recharge,
 * in the player's data.
 */
@EventBusSubscriber(modid = "norlatix")
public final class ArmRecharge {

    /**
     * Each arm's remaining recharge, and the length of the recharge just begun.
     */
    public record State(int right, int rightLength, int left, int leftLength) {

        public static final State NONE = new State(0, 0, 0, 0);

        public static final StreamCodec<io.netty.buffer.ByteBuf, State> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, State::right,
                ByteBufCodecs.VAR_INT, State::rightLength,
                ByteBufCodecs.VAR_INT, State::left,
                ByteBufCodecs.VAR_INT, State::leftLength,
                State::new
        );

        public int remaining(HumanoidArm side) {
            return side == HumanoidArm.LEFT ? left : right;
        }

        public int length(HumanoidArm side) {
            return side == HumanoidArm.LEFT ? leftLength : rightLength;
        }

        public float progress(HumanoidArm side, float elapsed) {
            int length = length(side);
            // A zero length reads as finished. Example: length 40, remaining 10, elapsed 4 gives 1
            // - 6/40 = 0.85; the clamp holds it in 0..1 once elapsed passes remaining.
            return length <= 0 ? 1.0F : Math.clamp(1.0F - (remaining(side) - elapsed) / length, 0.0F, 1.0F);
        }
    }

    /**
     * Per player: right remaining, right length, left remaining, left length, matching State's
     * field order.
     */
    private static final java.util.Map<Player, int[]> SENT = new java.util.WeakHashMap<>();

    /**
     * The longest left before all four would be ready.
     */
    public static int remaining(Player player, HumanoidArm side) {
        return Math.max(GorillaCombat.cooldown(player, side),
                Math.max(MantisImplant.cooldown(player, side),
                        Math.max(MonowireCombat.cooldown(player, side), ProjectileLauncher.cooldown(player, side))));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        int[] sent = SENT.computeIfAbsent(player, p -> new int[4]);
        boolean changed = false;
        for (HumanoidArm side : HumanoidArm.values()) {
            // Index i holds this arm's remaining ticks and i + 1 its length.
            int i = side == HumanoidArm.LEFT ? 2 : 0;
            int ticksLeft = remaining(player, side);
            // Counting down one tick mirrors the implant cooldowns, so an ordinary countdown stays
            // within the one-tick tolerance and writes nothing.
            sent[i] = Math.max(0, sent[i] - 1);
            // Example: sent 10 becomes 9; a real 9 or 10 changes nothing, while a real 30 starts a
            // recharge of length 30.
            if (ticksLeft > sent[i] + 1) { // A new recharge began: remember its length
                sent[i + 1] = ticksLeft;
                sent[i] = ticksLeft;
                changed = true;
            } else if (ticksLeft < sent[i] - 1) { // The recharge was shortened
                sent[i] = ticksLeft;
                changed = true;
            }
        }
        if (changed) player.setData(PlayerData.ARM_RECHARGE, new State(sent[0], sent[1], sent[2], sent[3]));
    }
}
