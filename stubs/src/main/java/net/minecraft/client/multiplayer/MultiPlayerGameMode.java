// Stand-in for the host class net.minecraft.client.multiplayer.MultiPlayerGameMode (not served by any registry): client interactions; using an item does nothing.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
}
