/*
 * Draws the body part a player seated in a SurgerySeat is carrying, when the seat yields a carry
 * for this frame. The pose is first shifted by the carry's world-space offset. Then one of three
 * things is drawn: the Sandevistan geometry against the parent model's body and head, the carried
 * limb as plain skin when severed, or the limb handed to CyberLimbRenderer otherwise. For the limb
 * cases, the pose of the matching parts is copied from the parent model onto a separately baked
 * player model, so the parent's own parts keep their flags.
 */
package com.norlatix.client.surgery;

import com.norlatix.body.BodyPart;
import com.norlatix.client.body.CyberLimbRenderer;
import com.norlatix.client.cyberware.SandevistanGeometry;
import com.norlatix.client.cyberware.SandevistanLayer;
import com.norlatix.surgery.SurgerySeat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.PlayerSkin;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The carried part, rendered back on the operating table. While seated, the
 * {@link SandevistanLayer} geometry is drawn here instead, in the carry's
 * transform.
 *
 * It makes its own models and copies onto them only the pose of the carried
 * part, so the parent layer's models are left as they are.
 */
public class SurgeryPropLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	/**
	 * Baked on first use by fresh, one per arm width, and shared by every instance and every
	 * player; each draw overwrites their pose with copyFrom and forces the drawn parts visible.
	 */
	private static PlayerModel<AbstractClientPlayer> wide, slim;

	public SurgeryPropLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	/** Whether this layer draws the Sandevistan geometry for the seated player. */
	public static boolean drawsSandevistan(AbstractClientPlayer player) {
		// Looks the carry up with partial tick 0, whereas render uses the frame's partial tick.
		return player.getVehicle() instanceof SurgerySeat seat
			&& SurgeryCarry.of(seat, 0) instanceof SurgeryCarry carry
			&& carry.sandevistan();
	}

	@Override
	public void render(PoseStack stack, MultiBufferSource buffer, int light, AbstractClientPlayer player,
		float swing, float swingAmount, float partial, float bob, float headY, float headX) {
		// Nothing is drawn for invisible players or players not riding a SurgerySeat, and a null
		// carry below likewise ends the draw.
		if (!(player.getVehicle() instanceof SurgerySeat seat) || player.isInvisible())
			return;
		SurgeryCarry carry = SurgeryCarry.of(seat, partial);
		if (carry == null)
			return;

		PlayerModel<AbstractClientPlayer> model = getParentModel();
		int overlay = LivingEntityRenderer.getOverlayCoords(player, 0);

		// Every path from here pops this pose before returning; the Sandevistan branch pops on its
		// own because its early return skips the shared pop at the end.
		stack.pushPose();
		// The offset is in world axes; bring it into the local frame of the
		// current pose before translating.
		Vector3f local = new Matrix4f(stack.last().pose()).invert()
			.transformDirection(new Vector3f((float) carry.offset().x, (float) carry.offset().y, (float) carry.offset().z));
		stack.translate(local.x, local.y, local.z);

		if (carry.sandevistan()) {
			SandevistanGeometry geometry = SandevistanLayer.geometry();
			if (geometry != null) {
				// The inflation argument is 0.009375 while the hat layer is visible and 0
				// otherwise; head visibility is passed through unchanged.
				geometry.render(stack, model.body, model.head,
					model.hat.visible ? 0.009375f : 0,
					model.head.visible,
					buffer.getBuffer(SandevistanLayer.renderType(player)), light, overlay);
			}
			stack.popPose();
			return;
		}

		// The slim or wide baked model is chosen to match the skin's arm width, so the copied part
		// has the right shape.
		PlayerModel<AbstractClientPlayer> fresh = fresh(player.getSkin().model() == PlayerSkin.Model.SLIM);

		// A severed part draws both the base part and its overlay layer with the translucent skin
		// texture; otherwise only the base part, the first pair, is posed and handed to
		// CyberLimbRenderer, and the overlay is not touched.
		if (carry.severed()) {
			VertexConsumer skin = buffer.getBuffer(RenderType.entityTranslucent(player.getSkin().texture()));
			for (ModelPart[] pair : parts(fresh, model, carry.part())) {
				// copyFrom gives the detached part the parent part's current pose, and visible is
				// forced true so it draws whatever its flag held before.
				pair[0].copyFrom(pair[1]);
				pair[0].visible = true;
				pair[0].render(stack, skin, light, overlay);
			}
		} else {
			ModelPart[] part = parts(fresh, model, carry.part())[0];
			part[0].copyFrom(part[1]);
			part[0].visible = true;
			CyberLimbRenderer.carried(player, carry.part(), part[0], stack, buffer, light, overlay);
		}

		stack.popPose();
	}

	/**
	 * Each row is {own part, parent part}, with the base part first and its overlay second; any
	 * BodyPart value besides the four limbs falls to the torso and jacket.
	 */
	private static ModelPart[][] parts(PlayerModel<?> fresh, PlayerModel<?> model, BodyPart part) {
		return switch (part) {
			case LEFT_ARM -> new ModelPart[][] {
				{fresh.leftArm, model.leftArm},
				{fresh.leftSleeve, model.leftSleeve}};
			case RIGHT_ARM -> new ModelPart[][] {
				{fresh.rightArm, model.rightArm},
				{fresh.rightSleeve, model.rightSleeve}};
			case LEFT_LEG -> new ModelPart[][] {
				{fresh.leftLeg, model.leftLeg},
				{fresh.leftPants, model.leftPants}};
			case RIGHT_LEG -> new ModelPart[][] {
				{fresh.rightLeg, model.rightLeg},
				{fresh.rightPants, model.rightPants}};
			default -> new ModelPart[][] {
				{fresh.body, model.body},
				{fresh.jacket, model.jacket}};
		};
	}

	/**
	 * Each variant is baked from its model layer only while its field is null, so each is built at
	 * most once; the boolean given to PlayerModel marks the slim arms.
	 */
	private static PlayerModel<AbstractClientPlayer> fresh(boolean slim) {
		if (slim && SurgeryPropLayer.slim == null)
			SurgeryPropLayer.slim = new PlayerModel<>(Minecraft.getInstance().getEntityModels()
				.bakeLayer(ModelLayers.PLAYER_SLIM), true);
		if (!slim && wide == null)
			wide = new PlayerModel<>(Minecraft.getInstance().getEntityModels()
				.bakeLayer(ModelLayers.PLAYER), false);
		return slim ? SurgeryPropLayer.slim : wide;
	}
}
