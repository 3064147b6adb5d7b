package com.norlatix.humanity;

import com.norlatix.config.NorlatixConfig;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Immunosuppressant state as a value: Humanity held back in a permanent and a temporary pool, the remaining
 *  protection window, the return cadence, the active grade and the number of stacked doses. While protection
 *  runs nothing returns; afterwards the held Humanity comes back at most one point per return interval. */
public record Suppression(double storedPermanent, double storedTemporary, int protectionTicks,
                          int returnInterval, int returnCountdown, Suppression.Grade grade, int doses) {

    /** Dose grades with their config-driven removal, protection and return interval. {@code NONE} is the grade
     *  of an empty state and the fallback for unknown names. */
    public enum Grade {
        /**
         * NONE holds no config values, so each accessor below returns zero for it.
         */
        NONE(null, null, null),
        STANDARD(NorlatixConfig.STANDARD_SUPPRESSED, NorlatixConfig.STANDARD_DURATION,
                NorlatixConfig.STANDARD_RETURN),
        MILITARY(NorlatixConfig.MILITARY_SUPPRESSED, NorlatixConfig.MILITARY_DURATION,
                NorlatixConfig.MILITARY_RETURN);

        private final ModConfigSpec.DoubleValue removal;
        private final ModConfigSpec.DoubleValue protection;
        private final ModConfigSpec.DoubleValue returnInterval;

        Grade(ModConfigSpec.DoubleValue removal, ModConfigSpec.DoubleValue protection,
              ModConfigSpec.DoubleValue returnInterval) {
            this.removal = removal;
            this.protection = protection;
            this.returnInterval = returnInterval;
        }

        public double removal() { return removal == null ? 0.0 : NorlatixConfig.get(removal); }
        /** Protection window in ticks; the config value is in minutes. */
        public int protection() { return protection == null ? 0 : (int) Math.round(NorlatixConfig.get(protection) * 1200.0); }
        public int returnInterval() { return returnInterval == null ? 0 : NorlatixConfig.ticks(returnInterval); }
        /** Amount returned per second at one point per return interval, for tooltips. NONE reports 0. */
        public double returnPerSecond() { return returnInterval == null ? 0.0 : 20.0 / returnInterval(); }
    }

    public static final Suppression NONE = new Suppression(0.0, 0.0, 0, 0, 0, Grade.NONE, 0);

    /** Grades by name; unknown names read as NONE. */
    private static final Codec<Grade> GRADE = Codec.STRING.xmap(name -> {
        try {
            return Grade.valueOf(name);
        } catch (IllegalArgumentException unknown) {
            return Grade.NONE;
        }
    }, Enum::name);

    /**
     * Every field falls back to its cleared value, and the constructor then normalises whatever
     * was read.
     */
    public static final Codec<Suppression> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.optionalFieldOf("stored_permanent", 0.0).forGetter(Suppression::storedPermanent),
            Codec.DOUBLE.optionalFieldOf("stored_temporary", 0.0).forGetter(Suppression::storedTemporary),
            Codec.INT.optionalFieldOf("protection", 0).forGetter(Suppression::protectionTicks),
            Codec.INT.optionalFieldOf("return_interval", 0).forGetter(Suppression::returnInterval),
            Codec.INT.optionalFieldOf("return_countdown", 0).forGetter(Suppression::returnCountdown),
            GRADE.optionalFieldOf("grade", Grade.NONE).forGetter(Suppression::grade),
            Codec.INT.optionalFieldOf("doses", 0).forGetter(Suppression::doses)
    ).apply(i, Suppression::new));

    public static final StreamCodec<ByteBuf, Suppression> STREAM_CODEC = new StreamCodec<ByteBuf, Suppression>() {
        @Override
        public Suppression decode(ByteBuf b) {
            // Fields must be read in exactly the order encode() writes them.
            return new Suppression(b.readDouble(), b.readDouble(), ByteBufCodecs.VAR_INT.decode(b),
                    ByteBufCodecs.VAR_INT.decode(b), ByteBufCodecs.VAR_INT.decode(b),
                    Grade.values()[Math.clamp(b.readByte(), 0, Grade.values().length - 1)],
                    ByteBufCodecs.VAR_INT.decode(b));
        }

        @Override
        public void encode(ByteBuf b, Suppression s) {
            b.writeDouble(s.storedPermanent);
            b.writeDouble(s.storedTemporary);
            ByteBufCodecs.VAR_INT.encode(b, s.protectionTicks);
            ByteBufCodecs.VAR_INT.encode(b, s.returnInterval);
            ByteBufCodecs.VAR_INT.encode(b, s.returnCountdown);
            b.writeByte(s.grade.ordinal());
            ByteBufCodecs.VAR_INT.encode(b, s.doses);
        }
    };

    /** Result of a dose: the new state and the amounts taken from the permanent and temporary pools. */
    public record Dose(Suppression next, double permanent, double temporary) {
        public double total() { return permanent + temporary; }
    }

    /** Result of one tick: the new state and the amounts returned from each pool. */
    public record Returned(Suppression next, double permanent, double temporary) {
        public double total() { return permanent + temporary; }
    }

    /** Result of a decay: the new state and the amount removed. */
    public record Decayed(Suppression next, double amount) {}

    public Suppression {
        storedPermanent = stored(storedPermanent);
        storedTemporary = stored(storedTemporary);
        protectionTicks = Math.max(0, protectionTicks);
        // The cap of 30 keeps the ramp shift in dose() below 31.
        doses = Math.clamp(doses, 0, 30);
        if (grade == null) grade = Grade.NONE;
        // Nothing stored: normalize to the cleared form, grade included.
        if (storedPermanent <= 1e-9 && storedTemporary <= 1e-9) {
            storedPermanent = storedTemporary = 0.0;
            doses = returnCountdown = returnInterval = protectionTicks = 0;
            grade = Grade.NONE;
        } else {
            // Once anything is held, the interval is at least 1 and the countdown stays within
            // 1..interval.
            returnInterval = Math.max(1, returnInterval);
            returnCountdown = Math.clamp(returnCountdown, 1, returnInterval);
            // A protecting state without a grade: infer it from the return interval.
            if (grade == Grade.NONE && protectionTicks > 0) {
                // If both grades have the same return interval, MILITARY wins.
                grade = returnInterval <= Grade.MILITARY.returnInterval()
                        ? Grade.MILITARY : Grade.STANDARD;
            }
        }
    }

    /** Whether the protection window is still running. */
    public boolean protecting() { return protectionTicks > 0; }

    public boolean holding() { return storedPermanent > 0 || storedTemporary > 0; }

    /** Whether held Humanity is being returned: protection is over and something is still stored. */
    public boolean returning() { return !protecting() && holding(); }

    /** Total held in both pools. */
    public double stored() { return storedPermanent + storedTemporary; }

    /** Injects one dose of the given grade. Takes up to the grade's removal from the available Humanity,
     *  temporary first, then permanent, and extends or restarts the protection window. */
    public Dose dose(double permanent, double temporary, Grade dose) {
        // A NONE or null dose leaves the state as it is and reports nothing taken.
        if (dose == null || dose == Grade.NONE) return new Dose(this, 0.0, 0.0);
        double removal = dose.removal();
        // Example: removal 60 with 25 temporary and 100 permanent available takes 25 temporary and
        // 35 permanent.
        double fromTemporary = Math.min(Math.max(0.0, temporary), removal);
        double fromPermanent = Math.min(Math.max(0.0, permanent), removal - fromTemporary);
        double nextPermanent = storedPermanent + fromPermanent;
        double nextTemporary = storedTemporary + fromTemporary;
        if (nextPermanent <= 1e-9 && nextTemporary <= 1e-9) {
            // Nothing to hold: the cleared state.
            return new Dose(NONE, fromPermanent, fromTemporary);
        }
        Grade tier;
        int nextProtection, nextDoses;
        // This includes a state already returning; the new amounts still add to what is stored.
        if (!protecting()) {
            // No protection running: a fresh window for this grade and the dose count starts over.
            tier = dose;
            nextDoses = 0;
            nextProtection = dose.protection();
        } else if (grade == Grade.STANDARD && dose == Grade.MILITARY) {
            // Military on top of standard restarts as a fresh military window.
            tier = Grade.MILITARY;
            nextDoses = 0;
            nextProtection = Grade.MILITARY.protection();
        } else {
            // Stacking: each further dose adds the base window halved once more per dose; a standard dose on
            // a military window starts one step further down.
            tier = grade;
            // With a base window of 24000 ticks, the first stacked dose adds 12000 and the second
            // adds 6000; a standard dose on a military window adds 6000 first.
            nextDoses = Math.min(30, doses + 1);
            Grade ramp = grade == Grade.MILITARY ? Grade.MILITARY : Grade.STANDARD;
            int ramping = nextDoses + (grade == Grade.MILITARY && dose == Grade.STANDARD ? 1 : 0);
            // Long arithmetic and the cap keep a long stack from overflowing int.
            nextProtection = (int) Math.min(Integer.MAX_VALUE,
                    (long) protectionTicks + (ramping >= 31 ? 0 : ramp.protection() >> ramping));
        }
        // The countdown restarts at the full interval of the resulting grade.
        return new Dose(new Suppression(nextPermanent, nextTemporary,
                nextProtection, tier.returnInterval(), tier.returnInterval(), tier, nextDoses),
                fromPermanent, fromTemporary);
    }

    /** Advances one tick: counts down the protection window, then the return countdown, and at the end of each
     *  return interval returns up to {@code room} (at most one point), permanent pool first. Without room the
     *  countdown restarts and nothing returns. */
    public Returned tick(double room) {
        if (!holding()) return new Returned(NONE, 0.0, 0.0);
        if (protecting()) {
            // At zero the grade resets to NONE, but the stored return interval stays and drives
            // the return.
            int remaining = protectionTicks - 1;
            // When protection runs out the grade and dose count reset.
            return new Returned(new Suppression(storedPermanent, storedTemporary, remaining,
                    returnInterval, returnCountdown, remaining == 0 ? Grade.NONE : grade,
                    remaining == 0 ? 0 : doses), 0.0, 0.0);
        }
        // A return happens only on the tick when the countdown is at 1.
        if (returnCountdown > 1) return new Returned(withCountdown(returnCountdown - 1), 0.0, 0.0);
        double points = Math.clamp(room, 0.0, 1.0);
        // With no room, the full interval starts again and nothing is returned.
        if (points <= 0) return new Returned(withCountdown(returnInterval), 0.0, 0.0);
        // Permanent returns first, then temporary.
        double returnedPermanent = Math.min(storedPermanent, points);
        double returnedTemporary = Math.min(storedTemporary, points - returnedPermanent);
        // Once both pools reach zero, the constructor collapses this to the cleared state.
        return new Returned(new Suppression(storedPermanent - returnedPermanent,
                storedTemporary - returnedTemporary,
                0, returnInterval, returnInterval, grade, doses), returnedPermanent, returnedTemporary);
    }

    /** Removes up to {@code amount} from the temporary pool. */
    public Decayed decayTemporary(double amount) {
        // A negative amount removes nothing.
        double delta = Math.min(storedTemporary, Math.max(0.0, amount));
        return new Decayed(new Suppression(storedPermanent, storedTemporary - delta,
                protectionTicks, returnInterval, returnCountdown, grade, doses), delta);
    }

    /** Moves up to {@code amount} from the permanent pool into the temporary pool; the total stored stays. */
    public Suppression shift(double amount) {
        double delta = Math.min(storedPermanent, Math.max(0.0, amount));
        return new Suppression(storedPermanent - delta, storedTemporary + delta,
                protectionTicks, returnInterval, returnCountdown, grade, doses);
    }

    /** Removes up to {@code amount} from the permanent pool; the temporary pool is untouched. */
    public Decayed decayPermanent(double amount) {
        double delta = Math.min(storedPermanent, Math.max(0.0, amount));
        return new Decayed(new Suppression(storedPermanent - delta, storedTemporary,
                protectionTicks, returnInterval, returnCountdown, grade, doses), delta);
    }

    private Suppression withCountdown(int countdown) {
        return new Suppression(storedPermanent, storedTemporary, protectionTicks, returnInterval,
                countdown, grade, doses);
    }

    private static double stored(double value) {
        // NaN and infinities become 0; finite values are clamped to 0..10000.
        return Double.isFinite(value) ? Math.clamp(value, 0.0, 10000.0) : 0.0;
    }
}
