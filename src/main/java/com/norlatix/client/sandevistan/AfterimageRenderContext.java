/*
 * Keeps a per-thread colour state that render code can query while an afterimage is drawn. push
 * splits a packed ARGB colour into 0–1 channel floats and returns a Scope that holds the state
 * that was current before. Closing the Scope restores that state, or removes the thread value when
 * there was none. Scopes therefore must close in reverse order of opening, as try-with-resources
 * does.
 */
package com.norlatix.client.sandevistan;

import net.minecraft.util.FastColor;

/**
 * Thread-local colour scope for rendering translucent afterimages; scopes nest and restore the
 * previous state when closed.
 */
public final class AfterimageRenderContext {
    private static final ThreadLocal<State> CURRENT = new ThreadLocal<>();

    private AfterimageRenderContext() {}

    public static Scope push(final int color, final float alpha) {
        return push(color, alpha, false);
    }

    public static Scope pushPalette(final int color) {
        // The palette variant fixes alpha at 1.0 and sets palette to true.
        return push(color, 1.0F, true);
    }

    private static Scope push(final int color, final float alpha, final boolean palette) {
        final State previous = CURRENT.get();
        // The colour's own alpha byte is ignored in favour of the alpha argument; for example, a
        // red byte of 0x80 becomes 128/255, about 0.502.
        CURRENT.set(
                new State(
                        FastColor.ARGB32.red(color) / 255.0F,
                        FastColor.ARGB32.green(color) / 255.0F,
                        FastColor.ARGB32.blue(color) / 255.0F,
                        alpha,
                        palette,
                        color));
        return new Scope(previous);
    }

    public static boolean isRendering() {
        return CURRENT.get() != null;
    }

    public static State current() {
        return CURRENT.get();
    }

    public record State(float red, float green, float blue, float alpha, boolean palette, int color) {}

    public static final class Scope implements AutoCloseable {
        private final State previous;
        private boolean closed;

        private Scope(final State previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            // A second close returns early, so it cannot undo a state that a newer scope restored.
            if (this.closed) {
                return;
            }
            this.closed = true;
            if (this.previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(this.previous);
            }
        }
    }
}
