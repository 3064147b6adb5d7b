// Stand-in for NeoForge net.neoforged.neoforge.registries.DeferredHolder: a registry entry's id, bound to its value when registration runs.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) { this.key = ResourceKey.create(registry, id); this.id = id; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) { return new DeferredHolder<>(registry, id); }

    /**
     * Never looks the value up in a registry, unlike NeoForge, which binds on access; only bind
     * sets it here, else this throws.
     */
    public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + id);
        return value;
    }
    public T value() { return get(); }
    public ResourceLocation getId() { return id; }
    public ResourceKey<R> getKey() { return key; }
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    public boolean isBound() { return value != null; }
    @SuppressWarnings("unchecked")
    void bind(Object value) { this.value = (T) value; }
    public String toString() { return "DeferredHolder{" + id + "}"; }
}
