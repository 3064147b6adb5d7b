/*
 * Looks up the implant by the item's registry path and tests whether any of its stats other than
 * capacity and armor is more than 1e-8 from its default. If so, it adds a gold header plus one
 * gray line per stat and returns whether anything was added.
 */
package com.norlatix.config;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Adds tooltip lines listing an implant's stats when any of them differs from its default. */
public final class ConfiguredStats {
	public static boolean appendIfCustomized(ItemStack stack, List<Component> lines) {
		String implant = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
		boolean changed = NorlatixConfig.DEFINITIONS.values().stream()
			.anyMatch(d -> d.implant().equals(implant) && !d.key().equals("capacity") && !d.key().equals("armor")
				&& Math.abs(ImplantSettings.stat(implant, d.key(), d.defaultValue()) - d.defaultValue()) > 1.0E-8D);
		if (!changed) return false;
		lines.add(Component.translatable("tooltip.norlatix.configured_effects").withStyle(ChatFormatting.GOLD));
		for (var definition : NorlatixConfig.DEFINITIONS.values()) {
			if (!definition.implant().equals(implant) || List.of("capacity", "armor", "cooldown_seconds").contains(definition.key())) continue;
			double value = ImplantSettings.stat(implant, definition.key(), definition.defaultValue());
			String suffix = "";
			// Fraction units are shown as percentages, so 0.125 becomes 12.5 and prints as
			// "12.5%".
			if (definition.unit().startsWith("fraction")) {
				value *= 100D;
				suffix = "%";
			} else if (definition.unit().startsWith("seconds")) suffix = "s";
			else if (definition.unit().equals("blocks")) suffix = " blocks";
			else if (definition.unit().equals("multiplier")) suffix = "x";
			// Rounds to three decimals and drops trailing zeros, so 1.50000 prints as "1.5".
			// toPlainString keeps 100 as "100" instead of the "1E+2" that stripTrailingZeros alone
			// would give.
			String formatted = BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
			lines.add(Component.translatable("tooltip.norlatix.configured_stat",
				Component.translatable("config.norlatix.stat." + implant + "." + definition.key()),
				formatted + suffix).withStyle(ChatFormatting.GRAY));
		}
		return true;
	}
}
