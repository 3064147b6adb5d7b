/*
 * Collects every installed Cyberware item from arm implants, Sandevistan slots, the inventory
 * implant categories and installed cyber limbs, and sums their capacity costs. It compares that
 * sum against a limit built from the stored base limit, the advancement bonus, limb frame bonuses
 * and the Chrome Compressor bonus. Overflow is reported only when capacity is enabled both in
 * config and for the player.
 */
package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.config.ImplantSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Installed Cyberware, its capacity usage and the player's capacity limit. */
public final class CyberwareCapacity {
    public static final int DEFAULT_LIMIT = 38;
    public static final int OLD_DEFAULT_LIMIT = 100;
    public static final int MAX_LIMIT = 10000;

    public static List<ItemStack> installed(Player player) {
        List<ItemStack> items = new ArrayList<>();
        items.addAll(ArmImplants.items(player));
        for (InstalledImplant slot : SandevistanImplant.slots(player).slots()) items.add(slot.item());
        // Categories are scanned by index, from 0 through FACE inclusive.
        for (int category = 0; category <= ImplantCategory.FACE.index; category++) {
            for (InstalledImplant slot : InventoryImplants.get(player, category).slots()) items.add(slot.item());
        }
        for (BodyPart part : CyberLimbs.PARTS) if (CyberLimbs.has(player, part)) items.add(CyberLimbs.item(part));
        return List.copyOf(items);
    }

    public static int used(Player player) {
        return installed(player).stream().mapToInt(item -> CyberwareStats.get(item).capacity()).sum();
    }

    /**
     * With the defaults, a base of 38, an advancement bonus of 8, one frame worth 10 and an active
     * compressor worth 70 give a limit of 126.
     */
    public static int limit(Player player) {
        int limbBonus = 0;
        for (BodyPart part : CyberLimbs.PARTS) if (CyberLimbs.has(player, part)) limbBonus += bonus(CyberLimbs.item(part));
        return baseLimit(player) + CapacityProgress.bonus(player) + limbBonus
                + (Implant.CHROME_COMPRESSOR.active(player) ? bonus(Implant.CHROME_COMPRESSOR.stack()) : 0);
    }

    /**
     * The compressor is checked first. A frame's bonus is looked up under its item registry path,
     * with 10 as the default.
     */
    public static int bonus(ItemStack item) {
        if (Implant.CHROME_COMPRESSOR.matches(item)) return ImplantSettings.istat("chrome_compressor", "capacity_bonus", 70);
        return CyberLimbs.frame(item) ? ImplantSettings.istat(BuiltInRegistries.ITEM.getKey(item.getItem()).getPath(), "capacity_bonus", 10) : 0;
    }

    public static int baseLimit(Player player) {
        int stored = player.getData(PlayerData.CAPACITY_LIMIT);
        // An untouched default limit follows the configured starting capacity.
        return !player.getData(PlayerData.CAPACITY_CUSTOM_LIMIT) && stored == DEFAULT_LIMIT
                ? NorlatixConfig.startingCapacity() : stored;
    }

    public static boolean enabled(Player player) {
        return NorlatixConfig.capacityEnabled() && player.getData(PlayerData.CAPACITY_ENFORCED);
    }

    /**
     * For example, 130 used against a limit of 126 gives 4. Used at or below the limit, or
     * capacity disabled, gives 0.
     */
    public static int overflow(Player player) {
        return enabled(player) ? Math.max(0, used(player) - limit(player)) : 0;
    }
}
