package com.norlatix.client.cyberware;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.enums.PlayState;
import com.zigythebird.playeranimcore.math.Vec3f;
import com.zigythebird.playeranimcore.molang.MolangLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Builds a cyberware weapon's posed geometry for item renders, fitted to the unit cube.
 */
public final class HardwareItemGeometry {
	/** The colour of the monowire's glowing tail. */
	public static final int WIRE = 0xffff7038;

	/**
	 * Each kind names its implant, rig resource path and clip, plus the centre offset and bone
	 * filter passed to the rig render.
	 */
	public enum Kind {
		/** The forearm blades; only the strut and blade bones are drawn. */
		MANTIS("mantis_blades", "models/cyberware/mantis_right_rig.json", "mantis_idle_right",
				-1 / 16f,
				bone -> bone.endsWith("_strut") || bone.endsWith("_strut_slide") || bone.endsWith("_blade")
						|| bone.endsWith("_tip") || bone.endsWith("_extension")),
		/** The monowire canister, posed on its own. */
		MONOWIRE("monowire", "models/cyberware/monowire_rig.json", "monowire_idle_alone", -1 / 16f, bone -> true),
		/** The forearm launcher. */
		LAUNCHER("projectile_launch_system", "models/cyberware/projectile_launcher_rig.json", "launcher_aim",
				1 / 16f, bone -> true);

		final String implant;
		final String rig;
		final String clip;
		/** The centre offset handed to the rig render. */
		final float center;
		/**
		 * Receives bone names; only bones it accepts are drawn, so MANTIS leaves out every bone
		 * without one of the listed suffixes.
		 */
		final Predicate<String> draw;

		Kind(String implant, String rig, String clip, float center, Predicate<String> draw) {
			this.implant = implant;
			this.rig = rig;
			this.clip = clip;
			this.center = center;
			this.draw = draw;
		}

		public String implant() {
			return this.implant;
		}

		public String rig() {
			return this.rig;
		}

		public String clip() {
			return this.clip;
		}
	}

	/**
	 * Draw the posed piece, normalised to fit a unit box. The rig is rendered twice: once to
	 * measure the posed extents, once to emit the geometry.
	 */
	public static void draw(Kind kind, CyberwareRig rig, Function<String, CyberwareRig.Transform> animation,
			PoseStack pose, VertexConsumer hardware, VertexConsumer glow, int light, int overlay) {
		// The measuring pass uses a fresh pose and passes the same Bounds as both consumers, so
		// for MONOWIRE the wire tail counts toward the extents too.
		Bounds bounds = new Bounds();
		place(kind, rig, animation, new PoseStack(), bounds, bounds, light, overlay);
		float size = Math.max(bounds.max.x - bounds.min.x,
				Math.max(bounds.max.y - bounds.min.y, bounds.max.z - bounds.min.z));
		// If nothing was drawn, min stays at MAX_VALUE and max at -MAX_VALUE, so size is negative
		// and the piece is skipped. The negated test also skips a NaN size.
		if (!(size > 0)) {
			return;
		}

		pose.pushPose();
		try {
			// Centre the piece and scale its largest side to fill the unit cube.
			pose.translate(0.5f, 0.5f, 0.5f);
			// These apply to vertices in reverse order: move the midpoint to the origin, scale,
			// then move to the cube centre. Example: x spans 0..0.5 and size is 0.5, so the
			// midpoint 0.25 goes to 0, the range becomes -0.5..0.5 after scaling by 2, and 0..1
			// after the last move.
			pose.scale(1 / size, 1 / size, 1 / size);
			pose.translate(
					-(bounds.min.x + bounds.max.x) / 2,
					-(bounds.min.y + bounds.max.y) / 2,
					-(bounds.min.z + bounds.max.z) / 2);
			place(kind, rig, animation, pose, hardware, glow, light, overlay);
		} finally {
			pose.popPose();
		}
	}

	/**
	 * Renders the rig flipped about Z. For MONOWIRE with a glow consumer, it also draws the wire
	 * from the rig's "wire_outlet" locator.
	 */
	private static void place(
			Kind kind, CyberwareRig rig, Function<String, CyberwareRig.Transform> animation, PoseStack pose,
			VertexConsumer hardware, VertexConsumer glow, int light, int overlay) {
		// An empty arm part for the rig render.
		var arm = new ModelPart(List.of(), Map.of());
		pose.pushPose();
		try {
			// Rotate the rig 180 degrees about Z.
			pose.mulPose(Axis.ZP.rotationDegrees(180));
			var locators = rig.render(false, false, arm, kind.center, pose, animation,
					hardware, light, overlay, kind.draw, 0);
			// The wire needs all three: the monowire, a glow consumer and an outlet locator.
			if (kind != Kind.MONOWIRE || glow == null || !locators.containsKey("wire_outlet")) {
				return;
			}

			// Locate the outlet in the rig's own space, without the fitting transform.
			var unfitted = new PoseStack();
			unfitted.mulPose(Axis.ZP.rotationDegrees(180));
			// This pass gets a null consumer and only its locator map is used.
			var outlet = rig.render(false, false, arm, kind.center, unfitted, animation,
					null, light, overlay, kind.draw, 0).get("wire_outlet");
			if (outlet == null) {
				return;
			}

			// Back to the fitted pose; the outlet position already includes the flip.
			pose.popPose();
			pose.pushPose();
			wire(pose.last(), glow, new Vector3f((float) outlet.x, (float) outlet.y, (float) outlet.z));
		} finally {
			pose.popPose();
		}
	}

	/**
	 * Draws the glowing wire tail as a widening coil that hangs down from the outlet.
	 */
	static void wire(PoseStack.Pose pose, VertexConsumer glow, Vector3f outlet) {
		// There are 57 points, so 56 segments. The coil makes 1.6 turns and drops by 3.4/16 over
		// its length.
		int coils = 56;
		Vector3f[] points = new Vector3f[coils + 1];
		float mm = 1 / 16f;
		float radius = 1.9f * mm;
		float rise = 3.4f * mm;
		float turns = 1.6f;
		// The coil winds around an axis one radius off the outlet, starting on the outlet side.
		Vector3f centre = new Vector3f(outlet).add(radius, 0, 0);
		for (int i = 0; i <= coils; i++) {
			float t = (float) i / coils;
			// Starting at π puts the first point on the outlet side of the centre.
			float a = (float) (Math.PI + t * turns * Math.PI * 2);
			// The radius grows from 55% to full over the first quarter. At t = 0.1 it is radius ×
			// (0.55 + 0.45 × 0.4) = 0.73 × radius.
			float r = radius * (0.55f + 0.45f * Math.min(1, t * 4));
			points[i] = new Vector3f(
					centre.x + r * (float) Math.cos(a),
					centre.y - rise * t,
					centre.z + r * (float) Math.sin(a));
		}
		// The tail starts exactly on the outlet.
		points[0].set(outlet);
		tube(pose, glow, points, 0.34f * mm, WIRE);
	}

	/**
	 * Emits four quads, 16 vertices, per segment. Each segment gets its own square cross-section,
	 * `width` across.
	 */
	static void tube(PoseStack.Pose pose, VertexConsumer buffer, Vector3f[] points, float width, int color) {
		for (int i = 0; i < points.length - 1; i++) {
			Vector3f a = points[i];
			Vector3f b = points[i + 1];
			Vector3f along = new Vector3f(b).sub(a);
			// A zero-length segment would normalise to NaN, so it is skipped.
			if (along.lengthSquared() < 1.0e-12) {
				continue;
			}

			along.normalize();
			// Near-vertical segments switch the reference axis to X, because crossing with an
			// almost parallel Y gives a near-zero vector.
			Vector3f side = new Vector3f(along)
					.cross(Math.abs(along.y) > 0.9f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0))
					.normalize().mul(width / 2);
			Vector3f up = new Vector3f(along).cross(side).normalize().mul(width / 2);
			// A four-sided cord so it reads from any angle.
			Vector3f[] corner = {
					new Vector3f(side).add(up), new Vector3f(side).sub(up),
					new Vector3f(side).negate().sub(up), new Vector3f(side).negate().add(up),
			};
			for (int k = 0; k < 4; k++) {
				Vector3f c0 = corner[k];
				Vector3f c1 = corner[(k + 1) % 4];
				vertex(pose, buffer, new Vector3f(a).add(c0), color);
				vertex(pose, buffer, new Vector3f(b).add(c0), color);
				vertex(pose, buffer, new Vector3f(b).add(c1), color);
				vertex(pose, buffer, new Vector3f(a).add(c1), color);
			}
		}
	}

	private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, Vector3f p, int color) {
		buffer.addVertex(pose, p.x, p.y, p.z).setColor(color);
	}

	/**
	 * Holds the bone list only while a Sampler constructor runs, so registerBones can read it
	 * before the subclass is initialised.
	 */
	private static final ThreadLocal<Collection<String>> REGISTERING = new ThreadLocal<>();

	/**
	 * Samples {@code clip} at {@code seconds} into per-bone transforms; bones without a sampled
	 * transform fall back to identity.
	 */
	public static Function<String, CyberwareRig.Transform> pose(Animation clip, float seconds, Collection<String> bones) {
		var controller = new Sampler(bones);
		// The start offset is passed as seconds × 20, so 0.5 s becomes 10.
		controller.triggerAnimation(clip, seconds * 20);
		// A single process call samples the clip at that offset.
		controller.process(new AnimationData(0, 0));

		Map<String, CyberwareRig.Transform> result = new HashMap<>();
		for (String name : bones) {
			var transform = controller.get3DTransform(new PlayerAnimBone(name));
			// Positions are divided by 16 and Y is negated. A positionY of 8 becomes -0.5.
			// Rotation and scale pass through unchanged.
			result.put(name, new CyberwareRig.Transform(
					new Vector3f(transform.positionX / 16, -transform.positionY / 16, transform.positionZ / 16),
					new Vector3f(transform.rotX, transform.rotY, transform.rotZ),
					new Vector3f(transform.scaleX, transform.scaleY, transform.scaleZ)));
		}
		// Names outside `bones` also fall back to identity.
		return bone -> result.getOrDefault(bone, CyberwareRig.Transform.IDENTITY);
	}

	private static final class Sampler extends AnimationController {
		Sampler(Collection<String> bones) {
			super(start(bones), MolangLoader::createNewEngine);
			// The super constructor has registered the bones by now.
			REGISTERING.remove();
		}

		/**
		 * This runs as the super constructor's argument, so the thread-local is set before the
		 * super constructor can call registerBones.
		 */
		private static AnimationController.AnimationStateHandler start(Collection<String> bones) {
			REGISTERING.set(bones);
			return (controller, state, setter) -> PlayState.CONTINUE;
		}

		@Override
		public void registerBones() {
			for (String bone : REGISTERING.get()) {
				registerPlayerAnimBone(bone);
			}
		}

		@Override
		public Vec3f getBonePosition(String name) {
			// The sampler has no model, so every bone pivot is at the origin.
			return Vec3f.ZERO;
		}
	}

	/** Measures posed quads instead of drawing them, so the size always follows the pose. */
	static final class Bounds implements VertexConsumer {
		/**
		 * Starting inverted lets the first vertex set both corners.
		 */
		final Vector3f min = new Vector3f(Float.MAX_VALUE);
		final Vector3f max = new Vector3f(-Float.MAX_VALUE);

		@Override
		public VertexConsumer addVertex(float x, float y, float z) {
			// Only the position is recorded; every other attribute is discarded.
			this.min.min(new Vector3f(x, y, z));
			this.max.max(new Vector3f(x, y, z));
			return this;
		}

		@Override
		public VertexConsumer setColor(int red, int green, int blue, int alpha) {
			return this;
		}

		@Override
		public VertexConsumer setUv(float u, float v) {
			return this;
		}

		@Override
		public VertexConsumer setUv1(int u, int v) {
			return this;
		}

		@Override
		public VertexConsumer setUv2(int u, int v) {
			return this;
		}

		@Override
		public VertexConsumer setNormal(float x, float y, float z) {
			return this;
		}
	}
}
