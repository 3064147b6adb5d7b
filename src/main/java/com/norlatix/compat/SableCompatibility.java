/*
 * Reports whether the sable mod is loaded; false before the mod list exists.
 */
package com.norlatix.compat;

import net.neoforged.fml.ModList;

public final class SableCompatibility {
	public static boolean loaded() {
		ModList mods = ModList.get();
		return mods != null && mods.isLoaded("sable");
	}
}
