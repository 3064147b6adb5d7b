// Stand-in for the host class net.minecraft.network.syncher.SynchedEntityData: an entity's synced values,
// defined once per accessor; set() stores the value and tells the holder.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Object holder;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Object holder, Map<Integer, Object> values) { this.holder = holder; this.values = values; }

    /**
     * Ignores owner and numbers accessors from one counter shared by all classes, unlike
     * Minecraft, which counts ids per entity class and throws past its limit.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown synced data id " + accessor.id());
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (!force && Objects.equals(get(accessor), value)) return;
        values.put(accessor.id(), accessor.serializer().copy(value));
        if (holder instanceof SyncedDataHolder h) h.onSyncedDataUpdated(accessor);
    }

    public static class Builder {
        private final Object holder;
        private final Map<Integer, Object> values = new HashMap<>();
        public Builder(Object holder) { this.holder = holder; }
        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate synced data id " + accessor.id());
            values.put(accessor.id(), value);
            return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(holder, values); }
    }
}
