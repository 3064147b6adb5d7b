package com.norlatix.client.cyberware;

import com.norlatix.body.LimbAttachments;
import com.norlatix.body.LimbRegrowth;
import com.norlatix.body.OneHanded;
import com.norlatix.client.compat.EpicFightClient;
import com.norlatix.client.compat.HoldMyItems;
import com.norlatix.client.compat.IrisHands;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.GorillaCombat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/**
 * The first-person hands of arms the implant-arm view does not own, drawn by our own
 * pass while the vanilla hands are cancelled. Each hand's equip animation is tracked
 * here the way the held-item renderer tracks its own.
 */
public final class FreeHands {

	/** Implemented on the held-item renderer: draws one free hand. */
	public interface Renderer {
		void chrome$renderFreeHand(LocalPlayer player, float tick, float pitch, InteractionHand hand, float swing,
				ItemStack item, float equip, PoseStack stack, MultiBufferSource buffers, int light);
	}

	public interface ArmView {
		void chrome$renderImplantArm(RenderHandEvent event, HumanoidArm arm);
	}

	/** What a hand shows in first person. */
	public enum Draw {
		ITEM,
		ARM,
		NONE
	}

	/**
	 * What {@code hand} shows: the arm when a gorilla arm is deployed on it, the item when
	 * it holds a one-handed item, otherwise the arm if it is there (or regrowing) and not
	 * taken by the other hand's item, else nothing. Invisible or scoping players show no arm.
	 */
	public static Draw draw(AbstractClientPlayer player, InteractionHand hand) {
		HumanoidArm arm = LimbAttachments.armForHand(player, hand);
		boolean shown = !player.isInvisible() && !player.isScoping();
		// A deployed gorilla arm wins even over a held one-handed item. The item branch below
		// ignores invisibility and scoping.
		if (GorillaCombat.deployed(player, arm) && shown) {
			return Draw.ARM;
		}
		if (OneHanded.resolve(player, hand) != null) {
			return Draw.ITEM;
		}
		InteractionHand other = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
		boolean present = LimbAttachments.hasArm(player, arm) || LimbRegrowth.growing(player, ArmImplants.part(arm));
		// The arm is not drawn when the other hand's item resolves to it, since that item takes
		// this arm.
		return present && OneHanded.resolve(player, other) != arm && shown ? Draw.ARM : Draw.NONE;
	}

	private static ItemStack mainItem = ItemStack.EMPTY;
	private static ItemStack offItem = ItemStack.EMPTY;
	private static float mainHeight;
	private static float oMainHeight;
	private static float offHeight;
	private static float oOffHeight;

	/** Advance each hand's shown item and equip height by one client tick. */
	public static void tick() {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null) {
			return;
		}
		oMainHeight = mainHeight;
		oOffHeight = offHeight;
		ItemStack main = player.getMainHandItem();
		ItemStack off = player.getOffhandItem();
		// A stack equal in item, count and components is adopted as the new instance, so the
		// identity checks below see no change.
		if (ItemStack.matches(mainItem, main)) {
			mainItem = main;
		}
		if (ItemStack.matches(offItem, off)) {
			offItem = off;
		}
		// While the hands are busy, both drop 0.4 per tick, for example from 1 to 0 in three
		// ticks.
		if (player.isHandsBusy()) {
			mainHeight = Mth.clamp(mainHeight - 0.4F, 0.0F, 1.0F);
			offHeight = Mth.clamp(offHeight - 0.4F, 0.0F, 1.0F);
		} else {
			float strength = player.getAttackStrengthScale(1.0F);
			boolean reequipMain = ClientHooks.shouldCauseReequipAnimation(mainItem, main,
					player.getInventory().selected);
			// The off hand passes -1 as its slot. The main hand passes the selected hotbar slot.
			boolean reequipOff = ClientHooks.shouldCauseReequipAnimation(offItem, off, -1);
			if (!reequipMain && mainItem != main) {
				mainItem = main;
			}
			if (!reequipOff && offItem != off) {
				offItem = off;
			}
			// Each step is capped at 0.4. The main hand rises toward the cube of the attack
			// strength (0.5 gives 0.125), the off hand toward 1, and a reequip sends either toward
			// 0.
			mainHeight += Mth.clamp((reequipMain ? 0.0F : strength * strength * strength) - mainHeight, -0.4F, 0.4F);
			offHeight += Mth.clamp((reequipOff ? 0 : 1) - offHeight, -0.4F, 0.4F);
		}
		// Swap the item once the hand is lowered far enough.
		if (mainHeight < 0.1F) {
			mainItem = main;
		}
		if (offHeight < 0.1F) {
			offItem = off;
		}
	}

	/** Draw the hands the implant-arm view does not own, with the view's bob applied. */
	public static void render(ItemInHandRenderer renderer, float tick, PoseStack stack,
			MultiBufferSource.BufferSource buffers, LocalPlayer player, int light) {
		// This runs only while the implant-arm view is active with the vanilla hands cancelled,
		// and only if the renderer implements Renderer.
		if (renderer instanceof Renderer hands
				&& (ArmFirstPerson.viewing(player) && ArmFirstPerson.vanillaHandsCancelled(player))) {
			HumanoidArm mainArm = player.getMainArm();
			boolean main = !ArmFirstPerson.ownsArm(player, mainArm);
			boolean off = !ArmFirstPerson.ownsArm(player, mainArm.getOpposite());
			if (!main && !off) {
				return;
			}
			float attack = player.getAttackAnim(tick);
			// A missing swinging arm counts as the main hand.
			InteractionHand swinging = player.swingingArm == null ? InteractionHand.MAIN_HAND : player.swingingArm;
			float pitch = Mth.lerp(tick, player.xRotO, player.getXRot());
			float xBob = Mth.lerp(tick, player.xBobO, player.xBob);
			float yBob = Mth.lerp(tick, player.yBobO, player.yBob);
			stack.pushPose();
			try {
				// This is the view's lag bob, a tenth of the gap between the view rotation and the
				// bobbed one.
				stack.mulPose(Axis.XP.rotationDegrees((player.getViewXRot(tick) - xBob) * 0.1F));
				stack.mulPose(Axis.YP.rotationDegrees((player.getViewYRot(tick) - yBob) * 0.1F));
				if (main) {
					// Equip is 1 minus the interpolated height, so a fully raised hand gives 0.
					hand(hands, player, tick, pitch, InteractionHand.MAIN_HAND,
							swinging == InteractionHand.MAIN_HAND ? attack : 0.0F, mainItem,
							1.0F - Mth.lerp(tick, oMainHeight, mainHeight), stack, buffers, light);
				}
				if (off) {
					hand(hands, player, tick, pitch, InteractionHand.OFF_HAND,
							swinging == InteractionHand.OFF_HAND ? attack : 0.0F, offItem,
							1.0F - Mth.lerp(tick, oOffHeight, offHeight), stack, buffers, light);
				}
			} finally {
				// Popped in finally so a failing hand draw leaves the pose stack balanced.
				stack.popPose();
			}
			// This flushes both hands' buffered geometry together.
			buffers.endBatch();
		}
	}

	/**
	 * Draw one hand, unless the NeoForge hand event takes it (skipped while Epic Fight owns
	 * the first-person hands). With Hold My Items installed that mod draws it instead.
	 */
	private static void hand(Renderer hands, LocalPlayer player, float tick, float pitch, InteractionHand hand,
			float swing, ItemStack item, float equip, PoseStack stack, MultiBufferSource.BufferSource buffers,
			int light) {
		boolean epicFight = ModList.get().isLoaded("epicfight") && EpicFightClient.ownsFirstPersonHands();
		// A true result means the hand event was cancelled, and this hand is skipped.
		if (!epicFight && ClientHooks.renderSpecificFirstPersonHand(hand, stack, buffers, light, tick, pitch, swing,
				equip, item)) {
			return;
		}
		if (!HoldMyItems.installed()) {
			hands.chrome$renderFreeHand(player, tick, pitch, hand, swing, item, equip, stack, buffers, light);
		} else if (!IrisHands.otherPass(item)) {
			HoldMyItems.draw((ItemInHandRenderer) hands, player, tick, pitch, hand, swing, item, equip, stack, buffers,
					light);
		}
	}
}
