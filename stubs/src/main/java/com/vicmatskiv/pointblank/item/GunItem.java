// Stand-in for the host class com.vicmatskiv.pointblank.item.GunItem (not served by any registry).
package com.vicmatskiv.pointblank.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Gives fixed answers: getAmmo always returns 0, and each context resolver ignores the player and
 * names a fixed hand.
 */
public class GunItem extends Item {
    public GunItem(Properties properties) { super(properties); }
    public static int getAmmo(ItemStack gun, FireModeInstance mode) { return 0; }
    public static OperableGunContext resolveMainHandGunContext(Player player) { return new OperableGunContext(InteractionHand.MAIN_HAND); }
    public static OperableGunContext resolveOffhandGunContext(Player player) { return new OperableGunContext(InteractionHand.OFF_HAND); }

    public record OperableGunContext(InteractionHand hand) {}
}
