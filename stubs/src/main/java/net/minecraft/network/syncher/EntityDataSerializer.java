// Stand-in for the host interface net.minecraft.network.syncher.EntityDataSerializer: a synced value type.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
