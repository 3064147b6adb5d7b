// Stand-in for the host class net.minecraft.world.item.enchantment.Enchantments: vanilla enchantment keys, registered with no effects.
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    public static final ResourceKey<Enchantment> LOOTING = register("looting");

    /**
     * Registers an effectless Enchantment, whereas vanilla declares only keys and loads
     * enchantments from data.
     */
    private static ResourceKey<Enchantment> register(String name) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.<Enchantment>registry(Registries.ENCHANTMENT), key, new Enchantment(List.of()));
        return key;
    }
}
