/*
 * Slows the visual rotation of Create kinetic blocks inside time fields. Each affected block
 * entity gets its own clock, which advances render time scaled by the local slowdown percentage.
 * Rotating instances are bound to their block entity with their normal speed and offset. While a
 * slowdown applies, frame() freezes an instance's own speed and drives its offset from the slowed
 * clock. When the slowdown ends, it restores the speed with an offset that matches the slowed
 * clock's phase.
 */
package com.norlatix.client.sandevistan;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.content.kinetics.base.RotatingInstance;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class SandevistanKinetics {
    /**
     * Weak keys let entries for unloaded block entities and instances be collected without
     * explicit removal. The synchronized wrappers are also locked explicitly for compound updates.
     */
    private static final Map<KineticBlockEntity, Clock> CLOCKS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<RotatingInstance, Binding> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * speed() and offset() ignore calls while this flag is set, so values this class writes into
     * an instance are not recorded back as the binding's normal speed or offset.
     */
    private static final ThreadLocal<Boolean> UPDATING = ThreadLocal.withInitial(() -> false);

    /**
     * speed and offset hold the instance's normal values, and overridden marks that frame() has
     * replaced them with the slowed animation.
     */
    private static final class Binding {
        final KineticBlockEntity be;
        float speed;
        float offset;
        boolean overridden;

        Binding(KineticBlockEntity be, float speed, float offset) {
            this.be = be;
            this.speed = speed;
            this.offset = offset;
        }
    }

    /**
     * time is the slowed render time, and last is the real render time at the previous update.
     */
    private static final class Clock {
        double time;
        double last;

        Clock(double time) {
            this.last = time;
            this.time = time;
        }
    }

    public static double time(KineticBlockEntity be) {
        double now = AnimationTickHolder.getRenderTime(be.getLevel());
        // A block entity with no clock and no slowdown uses real render time and gets no clock.
        // Once a clock exists, it stays in use after the slowdown ends, so the angle continues
        // from the slowed phase instead of jumping.
        if (!CLOCKS.containsKey(be) && SandevistanClient.slowdownPercentAt(be.getLevel(), be.getBlockPos()) == 0)
            return now;

        synchronized (CLOCKS) {
            Clock clock = CLOCKS.computeIfAbsent(be, ignored -> new Clock(now));
            double elapsed = Math.max(0.0, now - clock.last);
            // Only the elapsed real time is scaled: with 75% slowdown, 4 render ticks advance the
            // clock by 1 tick, and at 0% it tracks real time.
            clock.time += elapsed * (1.0 - SandevistanClient.slowdownPercentAt(be.getLevel(), be.getBlockPos()) / 100.0);
            clock.last = now;
            return clock.time;
        }
    }

    /**
     * A block counts as affected while it is slowed, or after it has ever been slowed, because its
     * clock still differs from render time.
     */
    public static boolean affected(KineticBlockEntity be) {
        return CLOCKS.containsKey(be) || SandevistanClient.slowdownPercentAt(be.getLevel(), be.getBlockPos()) > 0;
    }

    public static float angle(KineticBlockEntity be, BlockPos pos, Direction.Axis axis) {
        float offset = KineticBlockEntityRenderer.getRotationOffsetForPosition(be, pos, axis);
        // Speed times 0.3 gives degrees per tick, which is 6 degrees per second per unit of speed;
        // the result is reduced modulo 360 and converted to radians.
        return (float) ((time(be) * be.getSpeed() * 0.3 + offset) % 360 * Math.PI / 180);
    }

    public static void bind(RotatingInstance instance, KineticBlockEntity be, float speed, float offset) {
        INSTANCES.put(instance, new Binding(be, speed, offset));
        if (CLOCKS.containsKey(be)) {
            double now = AnimationTickHolder.getRenderTime(be.getLevel());
            UPDATING.set(true);
            try {
                // The offset is shifted by the lag between the clock and real render time, so an
                // instance bound after a slowdown starts at the slowed phase.
                instance.setRotationOffset((float) ((offset + (time(be) - now) * speed * 0.3) % 360));
            } finally {
                UPDATING.set(false);
            }
        }
    }

    public static void speed(RotatingInstance instance, float degreesPerSecond) {
        if (UPDATING.get())
            return;

        synchronized (INSTANCES) {
            Binding b = INSTANCES.get(instance);
            // Dividing by 6 converts degrees per second to the speed units used in the 0.3
            // degrees-per-tick formulas.
            if (b != null) b.speed = degreesPerSecond / 6.0f;
        }
    }

    public static void offset(RotatingInstance instance, float offset) {
        if (UPDATING.get())
            return;

        synchronized (INSTANCES) {
            Binding b = INSTANCES.get(instance);
            if (b != null) b.offset = offset;
        }
    }

    public static void frame() {
        synchronized (INSTANCES) {
            UPDATING.set(true);
            try {
                // Bindings whose block entity was removed or belongs to another level are pruned
                // before any instance is updated.
                INSTANCES.entrySet().removeIf(e -> e.getValue().be.isRemoved() || e.getValue().be.getLevel() != Minecraft.getInstance().level);
                INSTANCES.forEach((instance, b) -> {
                    if (SandevistanClient.slowdownPercentAt(b.be.getLevel(), b.be.getBlockPos()) > 0) {
                        // Rotational speed is zeroed so the instance does not animate on its own,
                        // and the whole rotation is carried by the offset recomputed each frame.
                        instance.setRotationalSpeed(0)
                                .setRotationOffset((float) ((time(b.be) * b.speed * 0.3 + b.offset) % 360))
                                .setChanged();
                        b.overridden = true;
                    } else if (b.overridden) {
                        // This restores the normal speed once, multiplied by 6 back to degrees per
                        // second, and the offset keeps the slowed clock's phase.
                        double now = AnimationTickHolder.getRenderTime(b.be.getLevel());
                        instance.setRotationalSpeed(b.speed * 6)
                                .setRotationOffset((float) ((b.offset + (time(b.be) - now) * b.speed * 0.3) % 360))
                                .setChanged();
                        b.overridden = false;
                    }
                });
            } finally {
                UPDATING.set(false);
            }
        }
    }

    public static void clear() {
        CLOCKS.clear();
        INSTANCES.clear();
    }
}
