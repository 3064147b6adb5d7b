package com.norlatix.monowire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The wire's swept segments against the collision shapes of the level's blocks. */
public final class MonowireBlockCollision {
	private static final double SAMPLE_SPACING = 0.05;
	private static final int MAX_SAMPLES = 16;

	/** Block boxes looked up during one physics tick, by packed position, so every substep shares them. */
	public static final class TickCache {
		private final Map<Long, List<AABB>> boxes = new HashMap<>();

		private List<AABB> at(Level level, BlockPos pos) {
			return boxes.computeIfAbsent(pos.asLong(), key -> {
				BlockPos at = BlockPos.of(key);
				if (!level.isLoaded(at)) return List.of();
				List<AABB> found = new ArrayList<>();
				for (AABB box : level.getBlockState(at).getCollisionShape(level, at).toAabbs()) found.add(box.move(at));
				return found;
			});
		}
	}

	/** The block boxes one segment may touch during a substep. */
	public record SegmentEnvironment(List<AABB> boxes) {}

	/**
	 * Moves the segment's point at {@code sample} (0 at its start, 1 at its end) by
	 * {@code correction}, out through the face whose outward {@code normal} is given.
	 */
	public record SegmentContact(Vec3 correction, double sample, Vec3 normal) {}

	/**
	 * For each segment, the block boxes around where it was and where it is now, grown by its
	 * radius and the margin.
	 */
	public static SegmentEnvironment[] buildBroadphase(Level level, Vec3[] before, Vec3[] after, double[] radii,
			double margin, TickCache cache) {
		SegmentEnvironment[] segments = new SegmentEnvironment[after.length - 1];
		for (int i = 0; i < segments.length; i++) {
			AABB sweep = new AABB(before[i], before[i + 1]).minmax(new AABB(after[i], after[i + 1]))
					.inflate(radii[i] + margin);
			List<AABB> near = new ArrayList<>();
			for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(sweep.minX, sweep.minY, sweep.minZ),
					BlockPos.containing(sweep.maxX, sweep.maxY, sweep.maxZ)))
				for (AABB box : cache.at(level, pos))
					if (box.intersects(sweep)) near.add(box);
			segments[i] = new SegmentEnvironment(near);
		}
		return segments;
	}

	/**
	 * The deepest contact of the segment, moved from (a0, b0) to (a1, b1), with the blocks, or null.
	 * A point of the segment found inside a box grown by the radius, or one that passed through it,
	 * goes back out through the face it came in by; a point that was already inside leaves by the
	 * nearest face not shared with another of the boxes. Of its sliding along that face it keeps the
	 * share {@code keep}.
	 */
	public static SegmentContact findContact(SegmentEnvironment environment, Vec3 a0, Vec3 b0, Vec3 a1, Vec3 b1,
			double radius, double keep) {
		if (environment == null || environment.boxes().isEmpty()) return null;
		int samples = Mth.clamp((int) Math.ceil(a1.distanceTo(b1) / SAMPLE_SPACING), 1, MAX_SAMPLES);
		SegmentContact deepest = null;
		double most = 0;
		for (AABB block : environment.boxes()) {
			AABB box = block.inflate(radius);
			for (int s = 0; s <= samples; s++) {
				double u = s / (double) samples;
				Vec3 from = a0.lerp(b0, u);
				Vec3 to = a1.lerp(b1, u);
				int face = face(box, from, to, environment.boxes(), radius);
				if (face < 0) continue;
				int axis = face / 2;
				boolean up = face % 2 == 1;
				double depth = up ? max(box, axis) - at(to, axis) : at(to, axis) - min(box, axis);
				if (depth <= most) continue;
				Vec3 normal = new Vec3(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0).scale(up ? 1 : -1);
				Vec3 motion = to.subtract(from);
				Vec3 slide = motion.subtract(normal.scale(motion.dot(normal)));
				most = depth;
				deepest = new SegmentContact(normal.scale(depth).subtract(slide.scale(1.0 - keep)), u, normal);
			}
		}
		return deepest;
	}

	/**
	 * The face a point moving from {@code from} to {@code to} must leave the box by, as axis * 2
	 * plus 1 for the upper side, or -1 when the point neither ends inside nor passed through. A point
	 * already inside passes over a face that would put it inside another of {@code boxes} grown by the
	 * radius, unless every face would.
	 */
	private static int face(AABB box, Vec3 from, Vec3 to, List<AABB> boxes, double radius) {
		if (inside(box, from)) {
			if (!inside(box, to)) return -1;
			int face = -1;
			double least = Double.MAX_VALUE;
			for (int axis = 0; axis < 3; axis++) {
				double down = at(to, axis) - min(box, axis) + shared(boxes, radius, to, axis, min(box, axis)),
						up = max(box, axis) - at(to, axis) + shared(boxes, radius, to, axis, max(box, axis));
				if (down < least) { least = down; face = axis * 2; }
				if (up < least) { least = up; face = axis * 2 + 1; }
			}
			return face;
		}
		// Where the path enters the box: the latest of the three slab entries, if before every exit.
		double enter = 0, exit = 1;
		int face = -1;
		for (int axis = 0; axis < 3; axis++) {
			double start = at(from, axis), step = at(to, axis) - start;
			if (Math.abs(step) < 1.0e-12) {
				if (start <= min(box, axis) || start >= max(box, axis)) return -1;
				continue;
			}
			double t0 = (min(box, axis) - start) / step, t1 = (max(box, axis) - start) / step;
			if (Math.min(t0, t1) > enter) {
				enter = Math.min(t0, t1);
				face = axis * 2 + (step < 0 ? 1 : 0);
			}
			exit = Math.min(exit, Math.max(t0, t1));
			if (enter > exit) return -1;
		}
		return face;
	}

	/**
	 * 2, more than any way out of a box, when {@code p} moved onto {@code plane} along the axis lies
	 * inside one of the boxes grown by the radius; else 0.
	 */
	private static double shared(List<AABB> boxes, double radius, Vec3 p, int axis, double plane) {
		Vec3 out = new Vec3(axis == 0 ? plane : p.x, axis == 1 ? plane : p.y, axis == 2 ? plane : p.z);
		for (AABB other : boxes) if (inside(other.inflate(radius), out)) return 2;
		return 0;
	}

	private static boolean inside(AABB box, Vec3 p) {
		return p.x > box.minX && p.x < box.maxX && p.y > box.minY && p.y < box.maxY && p.z > box.minZ && p.z < box.maxZ;
	}

	private static double at(Vec3 v, int axis) {
		return axis == 0 ? v.x : axis == 1 ? v.y : v.z;
	}

	private static double min(AABB box, int axis) {
		return axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
	}

	private static double max(AABB box, int axis) {
		return axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
	}
}
