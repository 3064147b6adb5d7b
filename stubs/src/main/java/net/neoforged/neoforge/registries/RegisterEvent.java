// Stand-in for NeoForge net.neoforged.neoforge.registries.RegisterEvent: the host fires one per registry; entries are created and stored.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;
    /**
     * This public map records each entry the stub registers; NeoForge's RegisterEvent has no such
     * field.
     */
    public final Map<ResourceLocation, Object> registered = new LinkedHashMap<>();

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) { this.registryKey = registryKey; this.registry = registry; }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }
    public Registry<?> getRegistry() { return registry; }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> value) {
        if (!key.equals(registryKey)) return;
        T v = value.get();
        if (registered.putIfAbsent(id, v) != null) throw new IllegalStateException("Duplicate registration " + id);
        if (registry != null) Registry.register((Registry<T>) registry, id, v);
    }
}
