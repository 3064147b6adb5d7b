// Stand-in for the host class com.simibubi.create.infrastructure.config.CClient (not served by any registry).
package com.simibubi.create.infrastructure.config;

import java.util.function.Supplier;

public class CClient {
    public final Value<Boolean> overlayCustomColor = new Value<>(false);
    public final Value<Integer> overlayBackgroundColor = new Value<>(0), overlayBorderColorTop = new Value<>(0),
            overlayBorderColorBot = new Value<>(0);

    /**
     * A plain in-memory holder here, not backed by a config file as in the public class.
     */
    public static class Value<T> implements Supplier<T> {
        private T value;

        public Value(T value) { this.value = value; }
        @Override public T get() { return value; }
        public void set(T value) { this.value = value; }
    }
}
