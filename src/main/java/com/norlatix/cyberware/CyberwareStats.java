package com.norlatix.cyberware;

import com.norlatix.config.ImplantSettings;
import com.norlatix.extendo.ExtendoGrip;

import java.math.BigDecimal;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Capacity and armor stats of cyberware items. */
public final class CyberwareStats {
    /** @param cyberpunkArmor the Cyberpunk-style armor rating; {@code armor} is the resulting armor points */
    public record Stats(int capacity, int cyberpunkArmor, double armor) {
        public Stats(int capacity, int cyberpunkArmor) {
            this(capacity, cyberpunkArmor, armorPoints(cyberpunkArmor));
        }
    }

    /**
     * Identity matters here, because get() compares against this exact instance.
     */
    private static final Stats NONE = new Stats(0, 0);

    private static final Map<ResourceLocation, Stats> STATS = Map.ofEntries(
            entry("sandevistan", 44, 0),
            entry("cyberdeck", 16, 0),
            entry("gorilla_arms", 4, 0),
            entry("monowire", 4, 0),
            entry("mantis_blades", 4, 0),
            entry("projectile_launch_system", 4, 0),
            entry("cyber_arm", 0, 50),
            entry("cyber_leg", 0, 175),
            entry("cyber_torso", 0, 300),
            entry("blood_pump", 15, 0),
            entry("axolotl", 48, 0),
            entry("quantum_tuner", 45, 0),
            entry("dense_marrow", 16, 54),
            entry("rara_avis", 45, 0),
            entry("scarab", 14, 46));

    private static Map.Entry<ResourceLocation, Stats> entry(String name, int capacity, int cyberpunkArmor) {
        return Map.entry(ResourceLocation.fromNamespaceAndPath("norlatix", name),
                new Stats(capacity, cyberpunkArmor));
    }

    public static Stats get(ItemStack item) {
        // Catalogued implants take priority over the name table below.
        Implant catalogued = Implant.of(item);
        Stats base = catalogued != null
                ? new Stats(catalogued.capacity, catalogued.cyberpunkArmor,
                        // The Cogito Lattice's armor is a flat 2.5.
                        catalogued == Implant.COGITO_LATTICE ? 2.5
                                : armorPoints(catalogued.cyberpunkArmor))
                : item.isEmpty()
                ? NONE
                : ExtendoGrip.is(item)
                ? new Stats(4, 0)
                : STATS.getOrDefault(BuiltInRegistries.ITEM.getKey(item.getItem()), NONE);
        // An item missing from the table gets this very NONE instance and skips the config
        // overrides. A table entry with zeros still goes through them.
        if (item.isEmpty() || base == NONE) return base;
        // Configured capacity and armor override the defaults.
        String id = BuiltInRegistries.ITEM.getKey(item.getItem()).getPath();
        // Only armor points can be overridden. cyberpunkArmor keeps its default, so the two can
        // disagree.
        return new Stats(
                ImplantSettings.istat(id, "capacity", base.capacity()),
                base.cyberpunkArmor(),
                ImplantSettings.stat(id, "armor", base.armor()));
    }

    /** Converts a Cyberpunk armor rating to armor points, rounded up to a half point per 25 rating. */
    public static double armorPoints(int cyberpunkArmor) {
        // Negative ratings count as 0. For example, 50 gives 1.0, 54 gives ceil(2.16) × 0.5 = 1.5,
        // and 175 gives 3.5.
        return Math.ceil(Math.max(0, cyberpunkArmor) / 25.0) * 0.5;
    }

    /** An armor amount as a plain decimal, without a trailing ".0" on whole points. */
    public static String formatArmor(double armor) {
        // For example, 1.0 gives "1" and 3.5 gives "3.5".
        return BigDecimal.valueOf(armor).stripTrailingZeros().toPlainString();
    }
}
