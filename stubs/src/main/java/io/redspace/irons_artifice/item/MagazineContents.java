// Stand-in for the host class io.redspace.irons_artifice.item.MagazineContents (not served by any registry).
package io.redspace.irons_artifice.item;

import net.minecraft.world.item.ItemStack;

public record MagazineContents(int count) {
    public static MagazineContents get(ItemStack gun) { return new MagazineContents(0); }
}
