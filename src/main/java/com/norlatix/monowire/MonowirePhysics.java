/*
 * Simulates a wire as a chain of SEGMENTS + 1 points using Verlet integration and compliant
 * distance constraints, with eight substeps per tick. Callers aim or start a slash, then call tick
 * once per game tick with the root, a feed fraction, an optional grip that pins the tip, and a
 * level for block collision. The points and previous arrays are shared by every solver step, and
 * their difference is each point's velocity. Renderers interpolate between beforeTick and points.
 */
package com.norlatix.monowire;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MonowirePhysics {
	/**
	 * Point 0 is the root, so the arrays hold SEGMENTS + 1 entries.
	 */
	public static final int SEGMENTS = 40;
	public static final double LENGTH = 8.0;
	public static final double RADIUS = 0.018;
	public static final int STROKE_TICKS = 10;
	public static final double STANDBY = 0.03;
	/**
	 * TIP is the lower clamp for reel and feed, so the shortest free length is 8.0 * 0.00375 =
	 * 0.03, the same as STANDBY.
	 */
	public static final double TIP = 0.00375;
	public static final double REEL_STEP = 0.15;
	public static final double REEL_DAMPING = 0.7;
	public static final double OUTLET_CLEARANCE = 0.04;

	private static final int SUBSTEPS = 8;
	private static final int ITERATIONS = 12;
	/**
	 * One game tick of 0.05 s split into 8 gives 0.00625 s per substep, which gravity and
	 * compliance both use.
	 */
	private static final double DT = 0.05 / SUBSTEPS;

	private final Vec3[] points = new Vec3[SEGMENTS + 1];
	private final Vec3[] previous = new Vec3[SEGMENTS + 1];
	/**
	 * A copy of points taken at the start of tick, used for partial-tick interpolation.
	 */
	private final Vec3[] renderedPrevious = new Vec3[SEGMENTS + 1];
	/**
	 * Accumulated constraint multipliers, one per link, cleared at the start of each substep.
	 */
	private final double[] lambdas = new double[SEGMENTS];
	private final double[] radii = new double[SEGMENTS];
	private boolean initialized;
	private MonowireAim aim = MonowireAim.of(new Vec3(0.0, 0.0, 1.0), 0.0f);
	/**
	 * strokeAge equal to STROKE_TICKS means no slash is in progress.
	 */
	private int strokeAge = STROKE_TICKS;
	private int strokeSide = 1;
	private int strokeNumber;
	private double strokeRoll;
	private Lash lash = Lash.INWARD;
	private boolean launchPending;
	private boolean tipPinned;

	public enum Lash {
		/**
		 * sweep is the half-angle in degrees of the wrist swing, and impulse scales the launch
		 * kick.
		 */
		INWARD(50.0, 0.16), BACKHAND(50.0, 0.16), OVERHEAD(50.0, 0.16), CROSS(60.0, 0.22);

		final double sweep;
		final double impulse;

		Lash(double sweep, double impulse) {
			this.sweep = sweep;
			this.impulse = impulse;
		}

		public static Lash of(int stroke) {
			// Only the first three values cycle: stroke 1 gives INWARD, 2 BACKHAND, 3 OVERHEAD, 4
			// INWARD again, and stroke 0 gives OVERHEAD through floorMod. CROSS is reached only by
			// passing it explicitly.
			return Lash.values()[Math.floorMod(stroke - 1, 3)];
		}
	}
	private double reel = TIP;
	private double length = STANDBY;
	private double lastLength = length;
	private List<MonowireObstacles.Box> bodies = List.of();

	public MonowirePhysics() {
		Arrays.fill(radii, RADIUS);
	}

	public void slash(Vec3 look, boolean left) {
		slash(look, left, strokeNumber + 1);
	}

	public void aim(Vec3 look, float yaw) {
		aim = MonowireAim.of(look, yaw);
	}

	public void slash(Vec3 look, boolean left, int stroke) {
		slash(look, left, stroke, Lash.of(stroke));
	}

	public void slash(Vec3 look, boolean left, int stroke, Lash lash) {
		// Yaw comes from atan2(-x, z), so a look of (0, 0, 1) gives 0 degrees.
		aim = MonowireAim.of(look, (float) Math.toDegrees(Math.atan2(-look.x, look.z)));
		strokeAge = 0;
		strokeNumber = stroke;
		this.lash = lash;
		// The sign sets which way driveWrist sweeps and the sideways direction of the launch kick.
		strokeSide = switch (lash) {
			case INWARD, CROSS -> left ? 1 : -1;
			case BACKHAND -> left ? -1 : 1;
			case OVERHEAD -> -1;
		};
		strokeRoll = Math.toRadians(switch (lash) {
			case OVERHEAD -> 90.0;
			case CROSS -> left ? -35.0 : 35.0;
			default -> 0.0;
		});
		// The next tick without a grip consumes this flag.
		launchPending = true;
	}

	public Lash lash() {
		return lash;
	}

	public boolean striking() {
		// Age 0 is excluded because the age only reaches 1 after the first tick following the
		// slash.
		return strokeAge >= 1 && strokeAge <= MonowireCombat.ACTIVE_TICKS;
	}

	public boolean slashing() {
		return strokeAge < STROKE_TICKS;
	}

	public void cancelSlash() {
		strokeAge = STROKE_TICKS;
		launchPending = false;
	}

	public boolean initialized() {
		return initialized;
	}

	public void bodies(List<MonowireObstacles.Box> bodies) {
		this.bodies = bodies == null ? List.of() : bodies;
	}

	public double reel() {
		return reel;
	}

	public double length(float partialTick) {
		return Mth.lerp(Mth.clamp(partialTick, 0.0f, 1.0f), lastLength, length);
	}

	public boolean standby() {
		// Using the maximum requires both the current and the previous length to be near rest, so
		// a wire still reeling in is not yet in standby.
		return !tipPinned && Math.max(length, lastLength) <= STANDBY + 0.015;
	}

	public Vec3[] points() {
		return points.clone();
	}

	public Vec3[] beforeTick() {
		return renderedPrevious.clone();
	}

	public Vec3 point(int index, float partialTick) {
		return renderedPrevious[index].lerp(points[index], Mth.clamp(partialTick, 0.0f, 1.0f));
	}

	public void reset(Vec3 root, double length) {
		for (int i = 0; i <= SEGMENTS; i++) {
			points[i] = root.add(0.0, -length * i / SEGMENTS * 0.98, length * i / SEGMENTS * 0.16);
			previous[i] = renderedPrevious[i] = points[i];
		}
		initialized = true;
	}

	public void tick(Vec3 root, double feed, Level level) {
		tick(root, feed, null, level);
	}

	public void tick(Vec3 root, double feed, Vec3 grip, Level level) {
		tipPinned = grip != null;
		// When the wire is free and idle, reel drops 0.15 per tick; from 1.0 it reaches TIP after
		// 7 ticks, since 1 - 7 * 0.15 is below zero. A slash or grip snaps it back to 1.
		reel = grip == null && !slashing() ? Math.max(TIP, reel - REEL_STEP) : 1.0;
		double length = grip == null
				? LENGTH * Mth.clamp(Math.min(feed, reel), TIP, 1.0)
				: Math.max(OUTLET_CLEARANCE, root.distanceTo(grip) * 1.015);
		lastLength = this.length;
		this.length = length;
		// The chain is rebuilt if it was never placed or if the root jumped more than 4 blocks
		// (squared distance 16).
		boolean fresh = !initialized || this.points[0].distanceToSqr(root) > 16.0;
		if (fresh) reset(root, length);
		System.arraycopy(this.points, 0, renderedPrevious, 0, this.points.length);
		// Only shrinking is resampled; a growing chain stretches through the larger rest length.
		if (!fresh && grip == null && length < lastLength) reelIn(length);

		// Subtracting from previous adds velocity: the forward kick grows with sqrt(i / SEGMENTS)
		// so the tip gets the full impulse, and the plane term moves the tip 0.10 against
		// strokeSide.
		if (launchPending && grip == null) {
			Vec3 plane = sweepPlane();
			for (int i = 1; i <= SEGMENTS; i++)
				previous[i] = previous[i].subtract(aim.forward().scale(lash.impulse * Math.sqrt(i / (double) SEGMENTS)))
						.add(plane.scale(strokeSide * 0.10 * i / SEGMENTS));
			launchPending = false;
		}

		MonowireBlockCollision.TickCache cache = new MonowireBlockCollision.TickCache();
		Vec3 oldRoot = this.points[0];
		double rest = length / SEGMENTS;
		for (int step = 0; step < SUBSTEPS; step++) {
			// The anchor moves in equal fractions from the old root to the new one, so a moving
			// root drags the wire instead of teleporting it.
			Vec3 anchor = oldRoot.lerp(root, (step + 1.0) / SUBSTEPS);
			// Positions from before this substep let block collision test swept motion.
			Vec3[] before = this.points.clone();
			this.points[0] = previous[0] = anchor;

			for (int i = 1; i <= SEGMENTS; i++) {
				Vec3 current = this.points[i];
				Vec3 velocity = current.subtract(previous[i]).scale(0.996);
				// Velocity is damped 0.4% per substep and capped at 0.22 per substep.
				if (velocity.length() > 0.22) velocity = velocity.normalize().scale(0.22);
				previous[i] = current;
				// Gravity adds 0.00625² * 9.8 ≈ 0.00038 downward per substep.
				this.points[i] = current.add(velocity).add(0.0, -DT * DT * 9.8, 0.0);
			}
			if (grip != null) this.points[SEGMENTS] = previous[SEGMENTS] = grip;
			// Progress is the fraction of the stroke done; for example, age 3 at step 3 gives (3 +
			// 0.5) / 10 = 0.35.
			if (strokeAge < STROKE_TICKS && grip == null) driveWrist(anchor, rest, (strokeAge + (step + 1.0) / SUBSTEPS) / STROKE_TICKS);
			MonowireBlockCollision.SegmentEnvironment[] blocks = level == null
					? null
					: MonowireBlockCollision.buildBroadphase(level, before, this.points, radii, 1.0, cache);
			Arrays.fill(lambdas, 0.0);
			for (int iteration = 0; iteration < ITERATIONS; iteration++) {
				this.points[0] = anchor;
				for (int k = 0; k < SEGMENTS; k++) {
					// The sweep direction alternates each iteration so corrections do not pile up
					// at one end.
					int i = iteration % 2 == 0 ? k : SEGMENTS - k - 1;
					solveDistance(i, i + 1, rest, 2.0e-9, lambdas, i);
				}
				// Points two apart stay at least 0.6 rest apart, which limits how sharply the wire
				// folds.
				for (int i = 1; i < SEGMENTS; i++)
					if (this.points[i - 1].distanceTo(this.points[i + 1]) < rest * 0.6)
						separate(i - 1, i + 1, rest * 0.6);
				// Odd iterations resolve block contacts without damping; the damped pass runs once
				// after the loop.
				if (blocks != null && iteration % 2 == 1) contacts(blocks, before, false);
				if (grip != null) this.points[SEGMENTS] = grip;
			}
			selfCollision();
			if (blocks != null) contacts(blocks, before, true);
			this.points[0] = anchor;
			limitStretch(anchor, length);
			if (grip == null) pushOutOfBodies();
		}

		// After the substeps the root is set to the exact target, not the last interpolated
		// anchor.
		this.points[0] = root;
		if (grip != null) this.points[SEGMENTS] = previous[SEGMENTS] = grip;
		strokeAge = Math.min(STROKE_TICKS, strokeAge + 1);
	}

	/**
	 * Resamples the chain at the new rest spacing by walking arc length along the old polyline,
	 * keeping point 0. Each new point takes the interpolated old velocity scaled by REEL_DAMPING.
	 * Targets past the old end clamp to the last link with t = 1.
	 */
	private void reelIn(double length) {
		Vec3[] oldPoints = points.clone();
		Vec3[] oldPrevious = previous.clone();
		double rest = length / SEGMENTS;
		double walked = 0.0;
		int segment = 0;
		for (int i = 1; i <= SEGMENTS; i++) {
			double target = rest * i;
			double span = oldPoints[segment].distanceTo(oldPoints[segment + 1]);
			// The segment < SEGMENTS - 1 bound keeps segment + 1 inside the array.
			while (walked + span < target && segment < SEGMENTS - 1) {
				walked += span;
				segment++;
				span = oldPoints[segment].distanceTo(oldPoints[segment + 1]);
			}
			double t = span < 1.0e-9 ? 0.0 : Mth.clamp((target - walked) / span, 0.0, 1.0);
			Vec3 velocity = oldPoints[segment].subtract(oldPrevious[segment]).lerp(
					oldPoints[segment + 1].subtract(oldPrevious[segment + 1]),
					t
			);
			points[i] = oldPoints[segment].lerp(oldPoints[segment + 1], t);
			previous[i] = points[i].subtract(velocity.scale(REEL_DAMPING));
		}
	}

	private Vec3 sweepPlane() {
		// Rotates right toward up by strokeRoll: a roll of 0 gives right, and the OVERHEAD roll of
		// 90 degrees gives up.
		return aim.right().scale(Math.cos(strokeRoll)).add(aim.up().scale(Math.sin(strokeRoll)));
	}

	/**
	 * During the first 70% of the stroke, the angle runs from -sweep to +sweep times strokeSide;
	 * for INWARD with side 1, progress 0 gives -50°, 0.35 gives 0 and 0.70 gives +50°. Each point
	 * is pulled toward a straight line along that axis.
	 */
	private void driveWrist(Vec3 root, double rest, double progress) {
		if (progress > 0.70) return;
		double sweep = Math.toRadians((-lash.sweep + 2.0 * lash.sweep * Mth.clamp(progress / 0.70, 0.0, 1.0)) * strokeSide);
		Vec3 axis = aim.forward().scale(Math.cos(sweep))
				.add(sweepPlane().scale(Math.sin(sweep))).normalize();
		for (int i = 1; i <= SEGMENTS; i++) {
			// The pull is 0.30 near the root and falls to 0.30 * (1 - 40/41) ≈ 0.007 at the tip,
			// so the tip trails behind.
			double spring = 0.30 * (1.0 - i / (SEGMENTS + 1.0));
			Vec3 target = root.add(axis.scale(rest * i));
			points[i] = points[i].add(target.subtract(points[i]).scale(spring));
		}
	}

	/**
	 * No point may be farther from the root than its arc length along the chain. A clamped point
	 * loses any outward radial velocity so it does not keep pushing.
	 */
	private void limitStretch(Vec3 root, double length) {
		for (int i = 1; i <= SEGMENTS; i++) {
			Vec3 delta = points[i].subtract(root);
			double max = length * i / SEGMENTS;
			if (delta.lengthSqr() <= max * max) continue;
			Vec3 normal = delta.normalize();
			Vec3 velocity = points[i].subtract(previous[i]);
			points[i] = root.add(normal.scale(max));
			velocity = velocity.subtract(normal.scale(Math.max(0.0, velocity.dot(normal))));
			previous[i] = points[i].subtract(velocity);
		}
	}

	private void pushOutOfBodies() {
		for (int i = 0; i < SEGMENTS; i++)
			for (double t : LINK_SAMPLES)
				pushOut(i, t);
	}

	/**
	 * Each link is sampled at a quarter, half, three quarters and its far end.
	 */
	private static final double[] LINK_SAMPLES = {0.25, 0.5, 0.75, 1.0};

	private void pushOut(int a, double t) {
		int b = a + 1;
		for (MonowireObstacles.Box box : bodies) {
			Vec3 sample = points[a].lerp(points[b], t);
			// samples right at the wire's root are left alone
			if (sample.distanceTo(points[0]) < OUTLET_CLEARANCE) return;
			Vec3 d = sample.subtract(box.center());
			double lx = d.dot(box.x());
			double ly = d.dot(box.y());
			double lz = d.dot(box.z());
			// Overlap per oriented local axis, with the wire radius added to the box half-size; a
			// non-positive value on any axis means no contact.
			double px = box.half().x + RADIUS - Math.abs(lx);
			double py = box.half().y + RADIUS - Math.abs(ly);
			double pz = box.half().z + RADIUS - Math.abs(lz);
			if (px <= 0 || py <= 0 || pz <= 0) continue;
			Vec3 normal;
			double depth;
			// Pushes out along the axis of least penetration, toward the side of the sample; a
			// zero coordinate pushes toward the positive face.
			if (px <= py && px <= pz) {
				normal = box.x().scale(Math.signum(lx) == 0 ? 1.0 : Math.signum(lx));
				depth = px;
			} else if (py <= pz) {
				normal = box.y().scale(Math.signum(ly) == 0 ? 1.0 : Math.signum(ly));
				depth = py;
			} else {
				normal = box.z().scale(Math.signum(lz) == 0 ? 1.0 : Math.signum(lz));
				depth = pz;
			}
			double wa = (1.0 - t) * mass(a);
			double wb = t * mass(b);
			// Scaling by this divisor moves the sample point exactly depth; for t = 0.5 with both
			// ends free, wa = wb = 0.5, the divisor is 0.5, and each end moves depth.
			double divisor = (1.0 - t) * wa + t * wb;
			if (divisor < 1.0e-12) continue;
			Vec3 correction = normal.scale(depth / divisor);
			if (wa > 0) {
				points[a] = points[a].add(correction.scale(wa));
				dampContact(a, normal);
			}
			if (wb > 0) {
				points[b] = points[b].add(correction.scale(wb));
				dampContact(b, normal);
			}
		}
	}

	private double mass(int i) {
		// Inverse mass: 0 fixes the root, and also fixes the tip while it is pinned.
		return i == 0 || tipPinned && i == SEGMENTS ? 0.0 : 1.0;
	}

	private void solveDistance(int a, int b, double rest, double compliance, double[] lambda, int index) {
		Vec3 delta = points[b].subtract(points[a]);
		double distance = delta.length();
		if (distance < 1.0e-9) return;
		double wa = mass(a);
		double wb = mass(b);
		// The compliance term: 2e-9 / 0.00625² ≈ 5.1e-5, which keeps links almost rigid.
		double alpha = compliance / (DT * DT);
		double change = (-(distance - rest) - alpha * lambda[index]) / (wa + wb + alpha);
		lambda[index] += change;
		Vec3 normal = delta.scale(1.0 / distance);
		if (wa > 0) points[a] = points[a].add(normal.scale(-wa * change));
		if (wb > 0) points[b] = points[b].add(normal.scale(wb * change));
	}

	private void separate(int a, int b, double minimum) {
		Vec3 delta = points[b].subtract(points[a]);
		double distance = delta.length();
		double weights = mass(a) + mass(b);
		if (distance < 1.0e-9 || distance >= minimum || weights == 0.0) return;
		// The gap is split evenly over the movable ends.
		Vec3 correction = delta.scale((minimum - distance) / distance / weights);
		if (mass(a) > 0) points[a] = points[a].subtract(correction);
		if (mass(b) > 0) points[b] = points[b].add(correction);
	}

	private void selfCollision() {
		for (int i = 1; i <= SEGMENTS; i++)
			for (int j = i + 3; j <= SEGMENTS; j++)
				separate(i, j, RADIUS * 2.0);
	}

	private void contacts(MonowireBlockCollision.SegmentEnvironment[] blocks, Vec3[] before, boolean damp) {
		for (int i = 0; i < SEGMENTS; i++) {
			MonowireBlockCollision.SegmentContact contact = MonowireBlockCollision.findContact(
					blocks[i],
					before[i],
					before[i + 1],
					points[i],
					points[i + 1],
					RADIUS,
					damp ? 0.98 : 1.0
			);
			if (contact == null || contact.correction().lengthSqr() < 1.0e-16) continue;
			double u = Mth.clamp(contact.sample(), 0.0, 1.0);
			double a = 1.0 - u;
			double b = u;
			// The correction is spread by the contact position u along the link, and a fixed end
			// gets none.
			double divisor = a * a * mass(i) + b * b * mass(i + 1);
			if (divisor < 1.0e-12) continue;
			if (mass(i) > 0) points[i] = points[i].add(contact.correction().scale(a / divisor));
			if (mass(i + 1) > 0) points[i + 1] = points[i + 1].add(contact.correction().scale(b / divisor));
			if (damp) {
				dampContact(i, contact.normal());
				dampContact(i + 1, contact.normal());
			}
		}
	}

	/**
	 * Removes only velocity into the surface and keeps tangential motion with 2% friction. The
	 * root is never changed.
	 */
	private void dampContact(int i, Vec3 normal) {
		if (i == 0) return;
		Vec3 velocity = points[i].subtract(previous[i]);
		double inward = velocity.dot(normal);
		if (inward < 0) velocity = velocity.subtract(normal.scale(inward));
		previous[i] = points[i].subtract(velocity.scale(0.98));
	}

	public static boolean intersects(Vec3[] before, Vec3[] after, AABB target, double radius) {
		AABB box = target.inflate(radius);
		for (int i = 0; i < after.length - 1; i++) {
			double travel = Math.max(before[i].distanceTo(after[i]), before[i + 1].distanceTo(after[i + 1]));
			// Each link is sampled about every 0.08 of travel, between 1 and 32 times, so fast
			// sweeps do not pass through the box.
			int samples = Mth.clamp((int) Math.ceil(travel / 0.08), 1, 32);
			for (int s = 0; s <= samples; s++) {
				double t = s / (double) samples;
				Vec3 start = before[i].lerp(after[i], t);
				Vec3 end = before[i + 1].lerp(after[i + 1], t);
				if (box.contains(start) || box.contains(end) || box.clip(start, end).isPresent()) return true;
			}
		}
		return false;
	}
}
