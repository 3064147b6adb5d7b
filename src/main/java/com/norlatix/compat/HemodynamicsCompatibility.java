/*
 * Wraps arm drawing in begin/end hooks from the Hemodynamics client API. The hooks are looked up
 * by reflection once, when the class loads, so the mod is optional. If either hook is missing,
 * draw runs on its own.
 */
package com.norlatix.compat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

public final class HemodynamicsCompatibility {
	private static final String API = "breenihilation.hemodynamics.client.api.HemodynamicsClientAPI";
	private static final MethodHandle BEGIN = handle("beginArmHardware",
			MethodType.methodType(void.class, LivingEntity.class, HumanoidArm.class, boolean.class));
	private static final MethodHandle END = handle("endArmHardware",
			MethodType.methodType(void.class, LivingEntity.class));

	private HemodynamicsCompatibility() {}

	/**
	 * If begin fails, draw runs without end. Once begin succeeds, end runs in finally even if draw
	 * throws, and end's own failure is swallowed so draw's exception still propagates. invokeExact
	 * needs the argument types to match the MethodType exactly.
	 */
	public static void arm(LivingEntity entity, HumanoidArm side, boolean blade, Runnable draw) {
		if (BEGIN == null || END == null) {
			draw.run();
			return;
		}
		try {
			BEGIN.invokeExact(entity, side, blade);
		} catch (Throwable failed) {
			draw.run();
			return;
		}
		try {
			draw.run();
		} finally {
			try {
				END.invokeExact(entity);
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Returns null when the mod list is not ready yet, the mod is not loaded, or no public static
	 * method with that exact signature exists.
	 */
	private static MethodHandle handle(String name, MethodType type) {
		ModList mods = ModList.get();
		if (mods == null || !mods.isLoaded("hemodynamics")) {
			return null;
		}
		try {
			return MethodHandles.publicLookup().findStatic(Class.forName(API), name, type);
		} catch (ReflectiveOperationException | LinkageError absent) {
			return null;
		}
	}
}
