/*
 * Turns a humanity loss percentage and the current config into stages, probabilities, tick counts
 * and multipliers. Every loss goes through clamp, so non-finite values count as 0 and the rest are
 * pinned to 0..MAX. Nothing happens below episodeStart. Above it, fraction maps the remaining band
 * to 0..1 and drives episode chance and intensity. losingControl maps humanity under the
 * losing-control threshold to 0..1 and drives attack chance, attack length and malfunction chance.
 * Config is read on every call, so changed values apply immediately.
 */
package com.norlatix.humanity;

import com.norlatix.config.NorlatixConfig;

import net.minecraft.util.Mth;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Pure humanity arithmetic. */
public final class HumanityRules {

    /** Upper bound of humanity loss, in percent. */
    public static final double MAX = 100.0;

    /** Length of an eye glitch, in ticks. */
    public static final int EYE_GLITCH_TICKS = 40;

    /** Stages are ordered by falling humanity. */
    public enum Stage {
        NONE, FLICKERS, SPACING_OUT, LOSING_CONTROL;

        /**
         * NONE wins below episode start whatever the other thresholds say. LOSING_CONTROL is
         * tested before SPACING_OUT, so the lower threshold takes precedence. Example with episode
         * 70, spacing 40 and losing control 20 humanity: a loss of 50 gives humanity 50, so
         * FLICKERS; a loss of 65 gives 35, so SPACING_OUT.
         */
        public static Stage of(double loss) {
            double humanity = humanity(loss);
            if (clamp(loss) < episodeStart()) {
                return NONE;
            }
            if (humanity <= NorlatixConfig.get(NorlatixConfig.LOSING_CONTROL_HUMANITY)) {
                return LOSING_CONTROL;
            }
            return humanity <= NorlatixConfig.get(NorlatixConfig.SPACING_OUT_HUMANITY)
                    ? SPACING_OUT : FLICKERS;
        }

        /**
         * Relies on enum declaration order, so reached(FLICKERS) holds for every stage from
         * FLICKERS onward.
         */
        public boolean reached(Stage stage) {
            return compareTo(stage) >= 0;
        }
    }

    public static double episodeStart() {
        return MAX - NorlatixConfig.get(NorlatixConfig.EPISODE_HUMANITY);
    }

    public static double chance(ModConfigSpec.DoubleValue percent) {
        // Converts a configured percent to a probability, for example 5 becomes 0.05.
        return NorlatixConfig.get(percent) / 100.0;
    }

    public static double strainDecayPerTick() {
        // Divides by 1200, the number of ticks in a minute at 20 ticks per second, so the
        // configured recovery is per minute.
        return NorlatixConfig.get(NorlatixConfig.STRAIN_RECOVERY) / 1200.0;
    }

    public static double clamp(double value) {
        // NaN and infinities become 0 rather than being pinned to a bound.
        return Double.isFinite(value) ? Math.clamp(value, 0, MAX) : 0;
    }

    public static double total(double permanent, double temporary) {
        // Each part is clamped before summing and the sum is clamped again, so 80 permanent plus
        // 40 temporary gives 100.
        return clamp(clamp(permanent) + clamp(temporary));
    }

    public static double humanity(double loss) {
        return MAX - clamp(loss);
    }

    /** Permanent loss for a chrome budget. */
    public static double permanentFor(int capacityUsed) {
        // Negative budgets count as zero.
        return clamp(Math.max(0, capacityUsed) * NorlatixConfig.get(NorlatixConfig.CHROME_PER_POINT));
    }

    /** Loss paid for using an item of the given capacity. */
    public static double useCost(int capacity) {
        // Unlike permanentFor, the result is not capped at MAX.
        return Math.max(0, capacity) * NorlatixConfig.get(NorlatixConfig.USE_LOSS);
    }

    public static int strainTicksRemaining(double temporary) {
        return strainTicksRemaining(temporary, strainDecayPerTick());
    }

    /** Ticks until the given strain has decayed at the given rate. */
    public static int strainTicksRemaining(double temporary, double decayPerTick) {
        // Rounds up so partial ticks count. For example, 10 strain at 0.005 per tick needs 2000
        // ticks. A zero rate divides to infinity, which the min caps at Integer.MAX_VALUE.
        return temporary <= 0
                ? 0
                : (int) Math.min(Integer.MAX_VALUE, Math.ceil(clamp(temporary) / decayPerTick));
    }

    public static double episodeChance(double loss) {
        if (clamp(loss) < episodeStart()) {
            return 0;
        }
        double start = chance(NorlatixConfig.EPISODE_CHANCE_START);
        double end = chance(NorlatixConfig.EPISODE_CHANCE_MAX);
        // Geometric interpolation: the result is start at fraction 0 and end at fraction 1. With
        // start 0.01 and end 0.04, fraction 0.5 gives 0.01 × 2 = 0.02.
        return start * Math.pow(end / start, fraction(loss));
    }

    public static double attackChance(double loss) {
        if (!Stage.of(loss).reached(Stage.LOSING_CONTROL)) {
            return 0;
        }
        // Linear interpolation between the two configured chances, weighted by how far humanity
        // sits below the losing-control line.
        return Mth.lerp(losingControl(loss),
                chance(NorlatixConfig.ATTACK_CHANCE_START),
                chance(NorlatixConfig.ATTACK_CHANCE_MAX));
    }

    public static int attackTicks(double loss) {
        // Interpolates seconds, then converts to ticks at 20 per second with rounding, so 2.5
        // seconds becomes 50 ticks.
        return (int) Math.round(Mth.lerp(losingControl(loss),
                NorlatixConfig.get(NorlatixConfig.ATTACK_SECONDS_START),
                NorlatixConfig.get(NorlatixConfig.ATTACK_SECONDS_MAX)) * 20);
    }

    public static double malfunctionChance(double loss) {
        // Zero before LOSING_CONTROL, then the configured chance scaled by depth, so it reaches
        // the full value only at zero humanity.
        return Stage.of(loss).reached(Stage.LOSING_CONTROL)
                ? chance(NorlatixConfig.SHORT_CIRCUIT_CHANCE) * losingControl(loss) : 0;
    }

    public static float intensity(double loss) {
        return (float) fraction(loss);
    }

    private static double fraction(double loss) {
        double start = episodeStart();
        // With episode start 30, a loss of 65 gives (65 − 30) / 70 = 0.5.
        return Math.clamp((clamp(loss) - start) / (MAX - start), 0, 1);
    }

    private static double losingControl(double loss) {
        double line = NorlatixConfig.get(NorlatixConfig.LOSING_CONTROL_HUMANITY);
        // A non-positive line yields full weight. With a line of 20 and humanity 5, the weight is
        // (20 − 5) / 20 = 0.75.
        return line <= 0 ? 1 : Math.clamp((line - humanity(loss)) / line, 0, 1);
    }

    /** Filled fraction of the chrome limit, plus the overflow multiplier's share beyond full. */
    public static double chromeMultiplier(int used, int limit, boolean overflow) {
        // A limit below 1 is treated as 1. With 12 used, limit 10 and overflow multiplier 2, the
        // result is 1.2 + 2 × 0.2 = 1.6, or 1.2 without overflow.
        double filled = (double) Math.max(0, used) / Math.max(1, limit);
        return filled + (overflow
                ? NorlatixConfig.get(NorlatixConfig.OVERFLOW_MULTIPLIER) * Math.max(0, filled - 1) : 0);
    }
}
