/*
 * Reads implant stats from the server config by their "implant.key" path and converts them to
 * float, rounded int or tick counts. The caller's fallback is returned whenever the path is
 * unknown or the config is not loaded.
 */
package com.norlatix.config;

/** Fail-safe reads for mechanical constants while the server config is unavailable. */
public final class ImplantSettings {
	public static double stat(String implant, String key, double fallback) {
		var value = NorlatixConfig.VALUES.get(implant + "." + key);
		if (value == null || !NorlatixConfig.SERVER.isLoaded()) return fallback;
		return value.get().doubleValue();
	}

	public static float fstat(String implant, String key, double fallback) {
		return (float) stat(implant, key, fallback);
	}

	public static int istat(String implant, String key, int fallback) {
		return (int) Math.round(stat(implant, key, fallback));
	}

	public static int ticks(String implant, String key, int fallback) {
		// The tick fallback is turned into seconds and back, so with a fallback of 30 an unset
		// value still gives 30 ticks. A configured 2.25 seconds gives 45 ticks.
		return (int) Math.round(stat(implant, key, fallback / 20D) * 20D);
	}

	public static int cooldown(String implant, int fallback) {
		return ticks(canonical(implant), "cooldown_seconds", fallback);
	}

	public static int duration(String implant, int fallback) {
		return ticks(canonical(implant), "duration_seconds", fallback);
	}

	/** Maps short implant names to their config keys. */
	public static String canonical(String implant) {
		// For example, "mantis" becomes "mantis_blades", while "monowire" and unlisted names pass
		// through unchanged.
		return switch (implant) {
			case "launcher" -> "projectile_launch_system";
			case "mantis", "monowire", "gorilla" -> implant.equals("mantis") ? "mantis_blades"
				: implant.equals("gorilla") ? "gorilla_arms" : implant;
			case "cyberdeck_overclock" -> "cyberdeck";
			default -> implant;
		};
	}
}
