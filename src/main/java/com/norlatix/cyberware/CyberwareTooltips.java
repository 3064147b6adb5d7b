/*
 * Adds Norlatix lines to item tooltips through one event handler. It first adds a launcher-ammo
 * line for any item when the viewing player has the projectile launcher. Then, for items that have
 * a configured capacity definition, it adds description lines, the install category, capacity (or,
 * for limb frames, capacity bonus and humanity loss), cooldown, and armor. Stats come from
 * CyberwareStats, and configured values from ImplantSettings and ConfiguredStats.
 */
package com.norlatix.cyberware;

import com.norlatix.body.CyberLimbs;
import com.norlatix.config.NorlatixConfig;
import com.norlatix.config.ConfiguredStats;
import com.norlatix.config.ImplantSettings;
import com.norlatix.launcher.LauncherShots;
import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.surgery.Surgery;

import java.math.BigDecimal;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** The in-game item descriptions of Norlatix. */
@EventBusSubscriber(modid = "norlatix")
public final class CyberwareTooltips {

    /**
     * Lines are added in call order, which sets their order in the tooltip.
     */
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        // Runs before the capacity gate, so ammo info also appears on items that are not
        // cyberware.
        launcherAmmo(event);
        // Computed before the gate even though only cyberware items use it.
        CyberwareStats.Stats stats = CyberwareStats.get(event.getItemStack());
        // Only items whose registry path plus ".capacity" is a config key go past this point; for
        // monowire that key is "monowire.capacity".
        if (!NorlatixConfig.DEFINITIONS.containsKey(BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem())
                .getPath() + ".capacity")) return;
        // Picks translation key suffixes per item, each later prefixed with "tooltip.norlatix.".
        // Items not listed get no description lines.
        String[] desc = event.getItemStack().is(CyberwareItems.GORILLA_ARMS)
                ? new String[]{"gorilla_arms", "gorilla_arms_bleed", "gorilla_arms_damage",
                        "gorilla_arms_charge", "gorilla_arms_doors"}
                : event.getItemStack().is(CyberwareItems.MANTIS_BLADES)
                ? new String[]{"mantis_blades", "mantis_blades_damage", "mantis_blades_charge"}
                : event.getItemStack().is(CyberwareItems.MONOWIRE)
                ? new String[]{"monowire", "monowire_damage"}
                : event.getItemStack().is(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM)
                ? new String[]{"projectile_launch_system", "projectile_launch_system_charge",
                        "projectile_launch_system_cooldown"}
                : event.getItemStack().is(CyberwareItems.CYBER_ARM)
                ? new String[]{"cyber_arm_damage"}
                : event.getItemStack().is(CyberwareItems.CYBER_LEG)
                ? new String[]{"cyber_leg_fall"}
                : new String[0];
        boolean limb = CyberLimbs.frame(event.getItemStack());
        // Because of short-circuit evaluation, appendIfCustomized is never called for
        // InternalImplantItem items. For other items it appends its own lines, and when it reports
        // a customization the built-in description is dropped.
        if (!(event.getItemStack().getItem() instanceof InternalImplantItem)
                && ConfiguredStats.appendIfCustomized(event.getItemStack(), event.getToolTip())) {
            // Customized stats replace the built-in description.
            desc = new String[0];
        }
        for (String line : desc) {
            event.getToolTip().add(Component.translatable("tooltip.norlatix." + line)
                    .withStyle(ChatFormatting.GRAY));
        }
        // Null means the item has no install category, so no slot line is added.
        Component slot = slot(event.getItemStack());
        if (slot != null) {
            event.getToolTip().add(Component.translatable("tooltip.norlatix.slot", slot)
                    .withStyle(ChatFormatting.AQUA));
        }
        // Limb frames show a capacity bonus and humanity loss instead of plain capacity.
        if (limb) {
            event.getToolTip().add(Component.translatable("tooltip.norlatix.capacity_bonus",
                            CyberwareCapacity.bonus(event.getItemStack())).withStyle(ChatFormatting.AQUA));
            // The configured percentage (default 5.0) is shown without a trailing zero: 5.0
            // becomes "5", 7.5 stays "7.5".
            event.getToolTip().add(Component.translatable("tooltip.norlatix.humanity_loss",
                            BigDecimal.valueOf(ImplantSettings.stat(
                                    BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem()).getPath(),
                                    "humanity_loss_percent", 5.0)).stripTrailingZeros().toPlainString())
                    .withStyle(ChatFormatting.RED));
        } else {
            event.getToolTip().add(Component.translatable("tooltip.norlatix.capacity", stats.capacity())
                    .withStyle(ChatFormatting.AQUA));
        }
        // Zero or less means the item has no cooldown, so no line is added.
        int cooldownTicks = ImplantCooldowns.baseDuration(event.getItemStack());
        if (cooldownTicks > 0) {
            event.getToolTip().add(Component.translatable("tooltip.norlatix.cooldown",
                            cooldown(event.getItemStack(), cooldownTicks))
                    .withStyle(ChatFormatting.AQUA));
        }
        // A positive armor value wins. Otherwise Rara Avis shows a percentage: the default
        // fraction 0.4 × 100 rounds to 40.
        if (stats.armor() > 0.0) event.getToolTip().add(Component.translatable("tooltip.norlatix.armor",
                CyberwareStats.formatArmor(stats.armor())).withStyle(ChatFormatting.BLUE));
        else if (event.getItemStack().is(CyberwareItems.RARA_AVIS)) {
            event.getToolTip().add(Component.translatable("tooltip.norlatix.armor_percent",
                    Math.round(ImplantSettings.stat("rara_avis", "armor_bonus_fraction", 0.4) * 100.0))
                    .withStyle(ChatFormatting.BLUE));
        }
    }

    /** For players with the projectile launcher installed, names an item's ammo tier and its cooldown. */
    private static void launcherAmmo(ItemTooltipEvent event) {
        // The viewing player can be null when a tooltip is built without one, and then no ammo
        // line is added.
        Player viewer = event.getEntity();
        if (viewer == null || !ProjectileLauncher.installed(viewer)) return;
        LauncherShots.Tier tier = LauncherShots.tier(viewer.level(), event.getItemStack());
        // A null tier means the item is not launcher ammo.
        if (tier == null) return;
        event.getToolTip().add(
                Component.translatable("tooltip.norlatix.launcher_ammo", tier.number(), seconds(tier.cooldown()))
                        .withStyle(ChatFormatting.GOLD));
    }

    /** Ticks as a whole-if-possible seconds figure (90 -> "4.5"). */
    private static String seconds(int ticks) {
        // Twenty ticks per second. Dividing by 20 always gives a terminating decimal, so the exact
        // BigDecimal division cannot throw: 90 gives "4.5" and 40 gives "2".
        return BigDecimal.valueOf(ticks).divide(BigDecimal.valueOf(20)).stripTrailingZeros().toPlainString();
    }

    /** The screen category an item installs into, or null if none. */
    private static Component slot(ItemStack item) {
        // Checks run in order and the first match wins, so a limb frame is always labelled as body
        // even if a later check would also match.
        if (CyberLimbs.frame(item)) {
            return Component.translatable("screen.norlatix.page.body");
        }
        if (Surgery.armHardware(item)) {
            return Component.translatable("screen.norlatix.category.arms");
        }
        if (Surgery.operatingSystem(item)) {
            return Component.translatable("screen.norlatix.category.operating_system");
        }
        if (!InventoryImplants.supported(item)) return null;
        // An index with no matching category gives null, and no slot line is shown.
        ImplantCategory group = ImplantCategory.byIndex(InventoryImplants.category(item));
        return group == null ? null : Component.translatable("screen.norlatix.category." + group.key);
    }

    private static Component cooldown(ItemStack item, int ticks) {
        MutableComponent seconds = Component.translatable("tooltip.norlatix.cooldown_seconds", seconds(ticks));
        // Only the cyberdeck wraps its seconds in the overclock wording.
        return item.is(CyberwareItems.CYBERDECK)
                ? Component.translatable("tooltip.norlatix.cooldown_overclock", seconds)
                : seconds;
    }
}
