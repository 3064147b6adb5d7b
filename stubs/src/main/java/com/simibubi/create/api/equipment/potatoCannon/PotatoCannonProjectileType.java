// Stand-in for the host class com.simibubi.create.api.equipment.potatoCannon.PotatoCannonProjectileType (not served by any registry).
package com.simibubi.create.api.equipment.potatoCannon;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.Item;

public record PotatoCannonProjectileType(int reloadTicks, int split, float velocityMultiplier, float soundPitch) {
    public static Optional<Holder<PotatoCannonProjectileType>> getTypeForItem(RegistryAccess registries, Item item) { return Optional.empty(); }
}
