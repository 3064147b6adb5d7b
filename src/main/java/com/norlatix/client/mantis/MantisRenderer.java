/*
 * Draws Mantis implant arm models on players and in previews. A reload listener loads ten rig
 * models per resource reload into two per-side mesh sets; until then the fields are null and the
 * drawing and fitting methods return early. drawArm draws the hardware, then skin and sleeve with
 * the player's skin, or only mechanism bones in chrome mode, with bones animated through
 * MantisAnimation; fitting instead returns follow matrices for frame pieces in chrome mode.
 */
package com.norlatix.client.mantis;

import com.norlatix.client.body.CyberLimbRenderer;
import com.norlatix.client.cyberware.CyberwareRig;
import com.norlatix.client.cyberware.ImplantTint;
import com.norlatix.compat.HemodynamicsCompatibility;
import com.norlatix.mantis.MantisImplant;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.joml.Matrix4f;

public final class MantisRenderer {
	/**
	 * Null until the first reload finishes; each reload swaps in a fresh set.
	 */
	private static Meshes left;
	private static Meshes right;

	/**
	 * Hardware rig plus skin and sleeve meshes, each in a wide and a slim variant chosen by the
	 * arm's fit.
	 */
	private record Meshes(CyberwareRig hardware, CyberwareRig skin, CyberwareRig slimSkin,
			CyberwareRig sleeve, CyberwareRig slimSleeve) {
	}

	/**
	 * Maps each fitting piece to the rig bone it follows, without side prefix; two pieces follow
	 * the same strut bone.
	 */
	static final Map<String, String> FRAME_BONES = Map.of(
			"forearm_rear_shell_front", "frame_cover_front",
			"forearm_rear_shell_back", "frame_cover_back",
			"actuator_cylinder", "strut",
			"actuator_rod", "strut",
			"forearm_front_shell", "plate_under_front");

	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("norlatix", path);
	}

	public static void reload(RegisterClientReloadListenersEvent event) {
		event.registerReloadListener((ResourceManagerReloadListener) manager -> {
			// Loads models/cyberware/mantis_<side>_<mode>.json, so ("left", "skin_slim") reads
			// mantis_left_skin_slim.json; any failure becomes an IllegalStateException naming side
			// and mode.
			BiFunction<String, String, CyberwareRig> read = (side, mode) -> {
				try (InputStreamReader reader = new InputStreamReader(
						manager.getResourceOrThrow(id("models/cyberware/mantis_" + side + "_" + mode + ".json"))
								.open(),
						StandardCharsets.UTF_8)) {
					return CyberwareRig.load(reader);
				} catch (Exception e) {
					throw new IllegalStateException("Could not load Mantis " + side + " " + mode, e);
				}
			};
			// All five reads finish before the field is set, so a failure on the right side keeps
			// the previous right meshes while the left may already be new.
			left = new Meshes( read.apply("left", "rig"),
					read.apply("left", "skin"), read.apply("left", "skin_slim"),
					read.apply("left", "sleeve"), read.apply("left", "sleeve_slim"));
			right = new Meshes( read.apply("right", "rig"),
					read.apply("right", "skin"), read.apply("right", "skin_slim"),
					read.apply("right", "sleeve"), read.apply("right", "sleeve_slim"));
		});
	}

	public static void render(AbstractClientPlayer player, HumanoidArm side, ModelPart arm,
			PoseStack stack, MultiBufferSource buffers, int light) {
		HemodynamicsCompatibility.arm(player, side, true,
				() -> drawArm(player, side, arm, stack, buffers, light));
	}

	private static void drawArm(AbstractClientPlayer player, HumanoidArm side, ModelPart arm,
			PoseStack stack, MultiBufferSource buffers, int light) {
		Meshes meshes = side == HumanoidArm.LEFT ? left : right;
		// Nothing is drawn without loaded meshes, a visible arm part and hardware on that side,
		// nor for invisible or spectating players.
		if (meshes == null || !arm.visible || !MantisImplant.hasHardware(player, side)
				|| player.isInvisible() || player.isSpectator()) {
			return;
		}
		CyberwareRig.Fit fit = CyberwareRig.Fit.of(player, side, arm);
		Function<String, CyberwareRig.Transform> animation = name -> MantisAnimation.transform(player,
				name);
		VertexConsumer hardware = ImplantTint.hardware(buffers, player, side, "mantis_blades");
		// In chrome mode only the hardware is drawn, with mechanism as the bone test, and skin and
		// sleeve are skipped.
		if (CyberLimbRenderer.chrome(player, side)) {
			meshes.hardware.render( false, fit.slim(), arm, fit.center(), stack,
					animation, hardware, light, OverlayTexture.NO_OVERLAY,
					MantisRenderer::mechanism, 0.02f);
			return;
		}
		// Outside chrome mode every hardware bone is drawn except names ending in
		// _plate_guide_head.
		meshes.hardware.render( false, fit.slim(), arm, fit.center(), stack, animation,
				hardware, light, OverlayTexture.NO_OVERLAY, bone -> !bone.endsWith("_plate_guide_head"), 0.0f);
		// Skin and sleeve share one buffer textured with the player's own skin.
		VertexConsumer skin = buffers.getBuffer(RenderType.entityCutoutNoCull(player.getSkin().texture()));
		(fit.slim() ? meshes.slimSkin : meshes.skin).render( false, fit.slim(), arm,
				fit.center(), stack, animation, skin, light, OverlayTexture.NO_OVERLAY);
		// The sleeve mesh follows the player's sleeve layer setting for this side.
		if (player.isModelPartShown(side == HumanoidArm.LEFT ? PlayerModelPart.LEFT_SLEEVE : PlayerModelPart.RIGHT_SLEEVE)) {
			(fit.slim() ? meshes.slimSleeve : meshes.sleeve).render( false, fit.slim(),
					arm, fit.center(), stack, animation, skin, light,
					OverlayTexture.NO_OVERLAY);
		}
	}

	/**
	 * Any name containing _plate_guide is rejected first, so "x_plate_guide_strut" is false while
	 * "mantis_left_blade" is true.
	 */
	static boolean mechanism(String bone) {
		if (bone.contains("_plate_guide")) {
			return false;
		}
		return bone.endsWith("_strut") || bone.endsWith("_strut_slide")
				|| bone.endsWith("_blade") || bone.endsWith("_tip")
				|| bone.endsWith("_extension");
	}

	/**
	 * Returns null unless the side has loaded meshes, hardware and chrome mode. Poses are computed
	 * at rest with identity transforms and again with the current animation, and each frame piece
	 * gets follow of its prefixed bone, so on the right "forearm_front_shell" uses
	 * "mantis_right_plate_under_front".
	 */
	public static CyberLimbRenderer.Fitting fitting(AbstractClientPlayer player, HumanoidArm side) {
		Meshes meshes = side == HumanoidArm.LEFT ? left : right;
		if (meshes == null || !MantisImplant.hasHardware(player, side)
				|| !CyberLimbRenderer.chrome(player, side)) {
			return null;
		}
		String prefix = side == HumanoidArm.LEFT ? "mantis_left_" : "mantis_right_";
		Map<String, Matrix4f> rest = meshes.hardware.poses(name -> CyberwareRig.Transform.IDENTITY);
		Map<String, Matrix4f> now = meshes.hardware.poses(name -> MantisAnimation.transform(player, name));
		boolean leftArm = side == HumanoidArm.LEFT;
		Function<String, Matrix4f> f = bone -> CyberLimbRenderer.follow(rest.get(prefix + bone),
				now.get(prefix + bone), false, leftArm);
		HashMap<String, Matrix4f> poses = new HashMap<>();
		FRAME_BONES.forEach((piece, bone) -> poses.put(piece, f.apply(bone)));
		return CyberLimbRenderer.fitting(poses);
	}

	public static void previewArm(ModelPart arm, ModelPart sleeve, boolean slim, PoseStack stack,
			MultiBufferSource buffers, ResourceLocation texture, ResourceLocation skinTexture,
			Function<String, CyberwareRig.Transform> animation, int light) {
		// Previews always use the right-arm meshes.
		if (right == null) {
			return;
		}
		VertexConsumer cut = buffers.getBuffer(RenderType.entityCutoutNoCull(skinTexture));
		// Held in an array so the visitor lambda can write it; the default stays if the arm has no
		// root cube.
		float[] center = { -0.0625f };
		arm.visit(new PoseStack(), (pose, path, index, cube) -> {
			if (path.isEmpty() && index == 0) {
				// Root cube X midpoint in blocks: minX -3 and maxX 1 give -2 / 32 = -0.0625, the
				// same as the default.
				center[0] = (cube.minX + cube.maxX) / 32.0f;
			}
		});
		// Arm and sleeve cubes go through the forearm cutout with color -1 before the implant
		// meshes; unlike drawArm, the sleeve mesh below is always drawn.
		for (ModelPart part : new ModelPart[] { arm, sleeve }) {
			part.visit(stack, (pose, path, index, cube) -> MantisForearmCutout.render(cube, pose, cut,
					light, OverlayTexture.NO_OVERLAY, -1));
		}
		right.hardware.render( false, slim, arm, center[0], stack, animation,
				buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), light,
				OverlayTexture.NO_OVERLAY, bone -> !bone.endsWith("_plate_guide_head"), 0.0f);
		VertexConsumer skin = buffers.getBuffer(RenderType.entityCutoutNoCull(skinTexture));
		(slim ? right.slimSkin : right.skin).render( false, slim, arm, center[0], stack, animation, skin,
				light, OverlayTexture.NO_OVERLAY);
		(slim ? right.slimSleeve : right.sleeve).render( false, slim, arm, center[0], stack, animation,
				skin, light, OverlayTexture.NO_OVERLAY);
	}

	public static void renderPair(AbstractClientPlayer player, HumanoidModel<?> model, PoseStack stack,
			MultiBufferSource buffers, int light) {
		render(player, HumanoidArm.LEFT, model.leftArm, stack, buffers, light);
		render(player, HumanoidArm.RIGHT, model.rightArm, stack, buffers, light);
	}

	/**
	 * Player render layer that draws both implant arms using the parent model's arm parts.
	 */
	public static final class Layer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
		public Layer(PlayerRenderer renderer) {
			super(renderer);
		}

		@Override
		public void render(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer p,
				float swing, float amount, float tick, float age, float yaw, float pitch) {
			MantisRenderer.renderPair(p, getParentModel(), stack, buffers, light);
		}
	}

}
