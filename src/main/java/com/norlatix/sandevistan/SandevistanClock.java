/*
 * Turns server ticks into a slowed logical clock that counts from a field's origin tick. A field
 * with slowdown s runs at (100 - s)/100 of normal speed. shouldAdvance reports whether the current
 * tick is one where that clock steps, and renderPhase uses the same stepping to give clients an
 * interpolation fraction between steps.
 */
package com.norlatix.sandevistan;

public final class SandevistanClock {
	private SandevistanClock() {}

	/**
	 * With 50% slowdown the scale is 0.5: age 2 gives logical time 1.0 against 0.5 a tick earlier,
	 * so it steps, while age 3 gives 1.5 against 1.0, so it does not. Slowdown 0 always steps, 100
	 * never does, and age 0 steps only at slowdown 0.
	 */
	public static TimeSlice sample(long serverTick, long originTick, int slowdownPercent) {
		int slowdown = clampSlowdown(slowdownPercent);
		double scale = (100 - slowdown) / 100.0D;
		long age = Math.max(0, serverTick - originTick);
		long previousAge = Math.max(0, age - 1);
		double logicalTime = age * scale;
		long logicalTick = (long) Math.floor(logicalTime);
		long previousLogicalTick = (long) Math.floor(previousAge * scale);
		float phase = (float) (logicalTime - Math.floor(logicalTime));
		boolean logicalStep = slowdown == 0 || slowdown < 100 && logicalTick != previousLogicalTick;
		return new TimeSlice(slowdown, (float) scale, logicalTick, phase, (float) scale, logicalStep);
	}

	public static boolean shouldAdvance(long serverTick, long originTick, int slowdownPercent) {
		return sample(serverTick, originTick, slowdownPercent).logicalStep();
	}

	public static float renderPhase(long serverTick, float partialTick, long originTick, int slowdownPercent) {
		TimeSlice slice = sample(serverTick, originTick, slowdownPercent);
		if (slice.timeScale() >= 1.0F) return Math.max(0.0F, Math.min(1.0F, partialTick));
		if (slice.timeScale() <= 0.0F) return 1.0F;

		// Scans up to 200 ticks back for the last stepping tick and up to 200 ahead for the next.
		// With 50% slowdown, origin 0, tick 3 and partial 0.5 these are ticks 2 and 4, giving (1 +
		// 0.5) / 2 = 0.75.
		long previousLogicalTick = serverTick;
		while (previousLogicalTick > serverTick - 200 && !shouldAdvance(previousLogicalTick, originTick, slowdownPercent)) previousLogicalTick--;
		long nextLogicalTick = serverTick + 1;
		while (nextLogicalTick < serverTick + 200 && !shouldAdvance(nextLogicalTick, originTick, slowdownPercent)) nextLogicalTick++;
		float span = Math.max(1.0F, nextLogicalTick - previousLogicalTick);
		return clamp((serverTick - previousLogicalTick + partialTick) / span);
	}

	public static int clampSlowdown(int slowdownPercent) {
		return Math.max(0, Math.min(100, slowdownPercent));
	}

	/**
	 * Caps the result just below 1, so the phase never reaches the next step.
	 */
	private static float clamp(float value) {
		return Math.max(0.0F, Math.min(0.999F, value));
	}

	public record TimeSlice(
			int slowdownPercent,
			float timeScale,
			long logicalTick,
			float phase,
			float logicalDelta,
			boolean logicalStep) {}
}
