// Stand-in for the host class net.minecraft.core.RegistryAccess: a view over the shared registries.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess EMPTY = new RegistryAccess();

    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return BuiltInRegistries.registry(key); }
}
