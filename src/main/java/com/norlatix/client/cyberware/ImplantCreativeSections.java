package com.norlatix.client.cyberware;

import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.Implant;
import com.norlatix.extendo.ExtendoGrip;
import com.norlatix.netrunning.QuickhackItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * The creative menu, grouped by category in a fixed order, each group opening on its own
 * blank heading row.
 *
 * <p>The groups come from the definitions themselves — the category an {@link Implant} declares,
 * or a fixed home for the items that are not implants.
 */
public final class ImplantCreativeSections {
	/** Display order of the categories, with anything uncategorised last. */
	private static final List<String> ORDER = List.of(
			"frontal_cortex", "operating_system", "arms", "face", "skeleton",
			"hands", "nervous_system", "circulatory_system", "integumentary_system",
			"legs", "quickhacks", "misc");

	/** The category a stack is listed under: its implant's own, else a fixed one per item. */
	public static String category(ItemStack item) {
		// An implant's declared category takes precedence over the fixed fallbacks below.
		Implant definition = Implant.of(item);
		if (definition != null) {
			return definition.category.key;
		}

		if (item.getItem() instanceof QuickhackItem) {
			return "quickhacks";
		}

		if (item.is(CyberwareItems.AXOLOTL) || item.is(CyberwareItems.QUANTUM_TUNER)) {
			return "frontal_cortex";
		}

		if (item.is(CyberwareItems.SANDEVISTAN) || item.is(CyberwareItems.CYBERDECK)) {
			return "operating_system";
		}

		if (item.is(CyberwareItems.DENSE_MARROW) || item.is(CyberwareItems.RARA_AVIS)
				|| item.is(CyberwareItems.SCARAB)) {
			return "skeleton";
		}

		if (item.is(CyberwareItems.BLOOD_PUMP)) {
			return "circulatory_system";
		}

		if (item.is(CyberwareItems.GORILLA_ARMS) || item.is(CyberwareItems.MANTIS_BLADES)
				|| item.is(CyberwareItems.MONOWIRE) || item.is(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM)
				|| ExtendoGrip.is(item)) {
			return "arms";
		}

		return "misc";
	}

	/** A group's category together with the row its heading sits on. */
	public record Heading(int row, String category) {
	}

	/**
	 * The items list is always a whole number of 9-slot rows.
	 */
	public record Layout(List<ItemStack> items, List<Heading> headings) {
	}

	/**
	 * The stacks as consecutive full rows: per group, a blank heading row followed by the group's
	 * stacks padded to whole rows.
	 */
	public static Layout layout(Collection<ItemStack> source) {
		// Empty stacks are dropped before grouping.
		HashMap<String, List<ItemStack>> groups = new HashMap<>();
		for (ItemStack stack : source) {
			if (stack.isEmpty()) {
				continue;
			}

			groups.computeIfAbsent(category(stack), key -> new ArrayList<>()).add(stack);
		}

		ArrayList<ItemStack> items = new ArrayList<>();
		ArrayList<Heading> headings = new ArrayList<>();
		// Only categories listed in ORDER are laid out; a group under any other key is left out.
		for (String key : ORDER) {
			List<ItemStack> group = groups.get(key);
			if (group == null || group.isEmpty()) {
				continue;
			}

			// The row index is exact because items is always whole rows. Example: a first group of
			// 3 gives heading row 0 and items padded to 18, so the next heading sits on row 2.
			headings.add(new Heading(items.size() / 9, key));
			// A blank row for the group's heading.
			for (int i = 0; i < 9; i++) {
				items.add(ItemStack.EMPTY);
			}

			items.addAll(group);
			while (items.size() % 9 != 0) {
				items.add(ItemStack.EMPTY);
			}
		}

		// Both lists are returned as unmodifiable copies.
		return new Layout(List.copyOf(items), List.copyOf(headings));
	}
}
