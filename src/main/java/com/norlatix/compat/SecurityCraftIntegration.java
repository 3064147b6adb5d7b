/*
 * Static helpers for acting on SecurityCraft blocks: a permission check, toggling keypads, doors
 * and trapdoors, and mounting, checking and leaving security cameras. Each helper tests the block,
 * block entity or camera type first, and does nothing or returns false when it does not match.
 */
package com.norlatix.compat;

import com.norlatix.mixin.TrapDoorAccessor;

import net.geforcemods.securitycraft.api.IModuleInventory;
import net.geforcemods.securitycraft.api.IOwnable;
import net.geforcemods.securitycraft.api.IPasscodeProtected;
import net.geforcemods.securitycraft.blocks.SecurityCameraBlock;
import net.geforcemods.securitycraft.blocks.SpecialDoorBlock;
import net.geforcemods.securitycraft.blocks.reinforced.BaseIronTrapDoorBlock;
import net.geforcemods.securitycraft.blocks.reinforced.ReinforcedDoorBlock;
import net.geforcemods.securitycraft.entity.camera.SecurityCamera;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SecurityCraftIntegration {
	/**
	 * True only for a block entity with a real (non-default) owner that the player's modules do
	 * not allow. An owned block entity with no module inventory counts as secured for every
	 * player.
	 */
	public static boolean secured(BlockEntity be, Player p) {
		return be instanceof IOwnable owned && !owned.getOwner().isDefaultOwner()
				&& (!(be instanceof IModuleInventory modules) || !modules.isAllowed(p));
	}

	/**
	 * The passcode block entity is checked before any door or trapdoor, so a keypad-protected
	 * block runs its own activation instead of toggling directly. Returns false when nothing
	 * matched.
	 */
	public static boolean activate(Level level, BlockPos pos, Player p) {
		BlockState state = level.getBlockState(pos);
		if (level.getBlockEntity(pos) instanceof IPasscodeProtected keypad) {
			keypad.activate(p);
		} else if (state.getBlock() instanceof ReinforcedDoorBlock door) {
			door.setDoorState(level, pos, state, !state.getValue(ReinforcedDoorBlock.OPEN));
		} else if (state.getBlock() instanceof SpecialDoorBlock door) {
			door.setOpen(p, level, state, pos, !door.isOpen(state));
		} else if (state.getBlock() instanceof BaseIronTrapDoorBlock trapdoor) {
			((TrapDoorAccessor) trapdoor).chrome$toggle(state, level, pos, p);
		} else {
			return false;
		}
		return true;
	}

	public static void mount(Level level, BlockPos pos, ServerPlayer p) {
		if (level.getBlockState(pos).getBlock() instanceof SecurityCameraBlock camera) {
			camera.mountCamera(level, pos, p);
		}
	}

	/**
	 * True only when the player's camera entity is a security camera standing at exactly pos.
	 */
	public static boolean viewing(ServerPlayer p, BlockPos pos) {
		return p.getCamera() instanceof SecurityCamera camera && camera.blockPosition().equals(pos);
	}

	public static void dismount(ServerPlayer p) {
		if (p.getCamera() instanceof SecurityCamera camera) {
			camera.stopViewing(p);
		}
	}
}
