/*
 * Holds one installed implant as an item stack of count one, where the empty stack means no
 * implant; both codecs go through ItemStack's optional codecs so the empty value survives saving
 * and syncing.
 */
package com.norlatix.cyberware;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public record InstalledImplant(ItemStack item) {
    public static final InstalledImplant EMPTY = new InstalledImplant(ItemStack.EMPTY);
    public static final Codec<InstalledImplant> CODEC = ItemStack.OPTIONAL_CODEC
            .xmap(InstalledImplant::new, InstalledImplant::item);
    public static final StreamCodec<RegistryFriendlyByteBuf, InstalledImplant> STREAM_CODEC =
            ItemStack.OPTIONAL_STREAM_CODEC.map(InstalledImplant::new, InstalledImplant::item);

    public InstalledImplant {
        item = item.isEmpty() ? ItemStack.EMPTY : item.copyWithCount(1);
    }

    public ItemStack item() {
        // Returns a copy, so callers cannot change the stored stack.
        return item.copy();
    }

    public boolean installed() {
        return !item.isEmpty();
    }
}
