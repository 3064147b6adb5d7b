/*
 * Starts, ends and checks a player's use of a Vista view finder; every method does nothing or
 * returns false when the block entity at pos is not a view finder.
 */
package com.norlatix.compat;

import com.norlatix.mixin.compat.ViewFinderAccessor;

import net.mehvahdjukaar.vista.common.view_finder.ViewFinderBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class VistaIntegration {
	public static void view(Level level, BlockPos pos, ServerPlayer p) {
		if (level.getBlockEntity(pos) instanceof ViewFinderBlockEntity finder) {
			ViewFinderAccessor.chrome$startViewing(finder, pos, p);
		}
	}

	/**
	 * Clears the user only when it is this player, so another player's viewing session is left
	 * alone.
	 */
	public static void release(Level level, BlockPos pos, Player p) {
		if (level.getBlockEntity(pos) instanceof ViewFinderBlockEntity finder
				&& p.getUUID().equals(finder.getCurrentUser())) {
			finder.setCurrentUser(null);
		}
	}

	public static boolean viewing(Level level, BlockPos pos, Player p) {
		return level.getBlockEntity(pos) instanceof ViewFinderBlockEntity finder
				&& p.getUUID().equals(finder.getCurrentUser());
	}
}
