/*
 * Per owner id, the timeline tracks a session of time-slotted frames. update advances a clock that
 * never runs backwards. It opens a session, with a fresh generation number, for each active owner
 * that lacks a live one, and expires frames older than LIFETIME for active owners. For an owner no
 * longer active, it freezes the frame list and removes the oldest share in proportion to time
 * since stopping over CLEAR_DURATION. Inactive sessions left with no frames are dropped. frame and
 * slot read the clock, so update should run first; add accumulates vertex counts on live frames,
 * which vertices totals.
 */
package com.norlatix.client.sandevistan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.util.Mth;

/**
 * One timeline session per active owner. Frames are sampled at a fixed interval, expire after
 * {@link #LIFETIME}, and are retired over {@link #CLEAR_DURATION} once the owner stops.
 */
public final class AfterimageTimeline {
    /**
     * The three constants are in the same time units passed to update.
     */
    public static final double SAMPLE_INTERVAL = 1.0;
    public static final double CLEAR_DURATION = 20.0;
    public static final double LIFETIME = 200.0;

    public static final class Frame {
        private final long slot;
        private final double time;
        private final int color;
        /**
         * Cleared when the frame leaves its session, after which add ignores the frame.
         */
        private boolean alive = true;
        private long vertices;

        private Frame(final long slot, final double time) {
            this.slot = slot;
            this.time = time;
            // Hue steps 3.75 degrees per slot from 105, repeating every 96 slots: slot 0 has hue
            // 105, slot 10 has 142.5, and slot 96 again has 105; saturation is 0.72.
            this.color = Mth.hsvToRgb((float) ((105.0 + slot % 96 * 3.75) % 360.0 / 360.0), 0.72F, 1.0F);
        }

        public boolean alive() { return this.alive; }
        public long slot() { return this.slot; }
        public double time() { return this.time; }
        public int color() { return this.color; }
    }

    private static final class Session {
        final UUID owner;
        final double started;
        final long generation;
        final NavigableMap<Long, Frame> frames = new TreeMap<>();
        /**
         * Taken when the session stops, in ascending slot order, so it lists the oldest frames
         * first.
         */
        List<Frame> retiring = List.of();
        /**
         * Stays NaN until update marks the session inactive.
         */
        double stopped = Double.NaN;
        boolean active = true;

        Session(final UUID owner, final double started, final long generation) {
            this.owner = owner;
            this.started = started;
            this.generation = generation;
        }

        void remove(final Frame frame) {
            frame.alive = false;
            // The two-argument remove only deletes the entry if that slot still maps to this exact
            // frame.
            this.frames.remove(frame.slot, frame);
        }

        void clear() {
            this.frames.values().forEach(f -> f.alive = false);
            this.frames.clear();
        }

        long vertices() {
            return this.frames.values().stream().mapToLong(f -> f.vertices).sum();
        }
    }

    private final Map<UUID, Session> sessions = new HashMap<>();
    private double now;
    private long generation;

    public void update(final double time, final Set<UUID> activeOwners) {
        // An earlier time is ignored, so the clock stays monotonic.
        this.now = Math.max(this.now, time);
        for (final UUID owner : activeOwners) {
            final Session existing = this.sessions.get(owner);
            // An owner that restarts while its old session is still retiring loses those frames at
            // once and gets a new generation.
            if (existing == null || !existing.active) {
                if (existing != null) {
                    existing.clear();
                }
                this.sessions.put(owner, new Session(owner, this.now, ++this.generation));
            }
        }
        for (final Session session : this.sessions.values()) {
            if (activeOwners.contains(session.owner)) {
                // Frame time grows with slot, so expiry can pop from the front and stop at the
                // first frame still within LIFETIME.
                while (!session.frames.isEmpty() && this.now - session.frames.firstEntry().getValue().time >= LIFETIME) {
                    session.remove(session.frames.firstEntry().getValue());
                }
                continue;
            }

            if (session.active) {
                session.active = false;
                session.stopped = this.now;
                session.retiring = List.copyOf(session.frames.values());
            }
            // Example: with 10 retiring frames, 5 units after stopping gives progress 0.25 and
            // count floor(2.5) = 2. Removing frames taken on earlier updates again has no further
            // effect.
            final double progress = Math.clamp((this.now - session.stopped) / CLEAR_DURATION, 0.0, 1.0);
            final int count = (int) Math.floor(progress * session.retiring.size());
            for (int i = 0; i < count; i++) {
                session.remove(session.retiring.get(i));
            }
        }
        // A retiring session disappears once progress reaches 1.0 or once it had no frames when it
        // stopped.
        this.sessions.entrySet().removeIf(e -> !e.getValue().active && e.getValue().frames.isEmpty());
    }

    public Frame frame(final UUID owner) {
        final Session session = this.sessions.get(owner);
        if (session == null || !session.active) {
            return null;
        }
        // For example, started 40 and now 43.7 give slot 3, and a new frame for that slot gets
        // time 43.0.
        final long slot = (long) Math.floor((this.now - session.started) / SAMPLE_INTERVAL);
        return session.frames.computeIfAbsent(slot, key -> new Frame(key, session.started + key * SAMPLE_INTERVAL));
    }

    public long slot(final UUID owner) {
        final Session session = this.sessions.get(owner);
        // Returns -1 both when the owner has no session and when its session is retiring.
        return session == null || !session.active ? -1L : (long) Math.floor((this.now - session.started) / SAMPLE_INTERVAL);
    }

    /** Identifies the owner's current session; -1 when the owner has none. */
    public long generation(final UUID owner) {
        final Session session = this.sessions.get(owner);
        // Unlike slot, this still reports the generation of a retiring session.
        return session == null ? -1L : session.generation;
    }

    public void add(final Frame frame, final int vertices) {
        if (frame == null || !frame.alive) {
            return;
        }
        // Negative counts add nothing.
        frame.vertices += Math.max(0, vertices);
    }

    public long vertices() {
        return this.sessions.values().stream().mapToLong(Session::vertices).sum();
    }

    public int frameCount() {
        return this.sessions.values().stream().mapToInt(s -> s.frames.size()).sum();
    }

    /** Drops every session and resets the clock. */
    public void clear() {
        this.sessions.values().forEach(Session::clear);
        this.sessions.clear();
        // generation is not reset, so later sessions still get numbers never used before.
        this.now = 0;
    }
}
