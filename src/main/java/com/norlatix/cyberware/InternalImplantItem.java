/*
 * Defines an implant item that installs directly, identified by an implant key string and limited
 * to a stack of one. The key decides whether the item is enabled and which translation keys make
 * up its tooltip. The tooltip starts with the key's base text, split into one gray line per
 * newline, then adds extra lines for particular implants. A customized stack takes a separate path
 * through ConfiguredStats instead.
 */
package com.norlatix.cyberware;

import com.norlatix.compat.guns.GunCyberware;
import com.norlatix.config.ConfiguredStats;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** An implant item that installs directly, with no modules. */
public final class InternalImplantItem extends Item {
    /**
     * The implant key, for example "sandevistan". The item checks it against literal names and
     * also builds tooltip translation keys from it, so it has to match the key used in the
     * "tooltip.norlatix." entries.
     */
    private final String implant;

    /** Whether the item is enabled — false for the gun-compat implants when that compat is unavailable. */
    @Override
    public boolean isEnabled(FeatureFlagSet flags) {
        // Disabled whenever the parent says so. Otherwise, only "shock_absorber",
        // "immovable_force" and "microgenerator" also depend on GunCyberware.available(); every
        // other key passes this check.
        return super.isEnabled(flags)
                && (!(implant.equals("shock_absorber") || implant.equals("immovable_force") || implant.equals("microgenerator")) || GunCyberware.available());
    }

    public InternalImplantItem(String implant) {
        // One item per stack, so the held.shrink(1) used at install time consumes the whole stack.
        super(new Properties().stacksTo(1));
        this.implant = implant;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // When ConfiguredStats reports that it added lines for a customized stack, those lines
        // replace this whole tooltip and none of the lines below are added.
        if (ConfiguredStats.appendIfCustomized(stack, tooltip)) return;
        // The base translation may hold several lines joined by "\n". Each one is resolved to a
        // string and added as its own gray literal, so the styling applies to every line.
        for (String line : Component.translatable("tooltip.norlatix." + implant).getString().split("\n")) {
            tooltip.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
        }
        if (implant.equals("neofiber")) {
            tooltip.add(Component.translatable("tooltip.norlatix.neofiber_strength").withStyle(ChatFormatting.GRAY));
        }
        if (implant.equals("atomic_sensors")) {
            tooltip.add(Component.translatable("tooltip.norlatix.atomic_sensors_combat").withStyle(ChatFormatting.GRAY));
        }
        if (implant.equals("revulsor")) {
            tooltip.add(Component.translatable("tooltip.norlatix.revulsor_movement").withStyle(ChatFormatting.GRAY));
        }
        if (implant.equals("tyrosine_injector")) {
            tooltip.add(Component.translatable("tooltip.norlatix.tyrosine_injector_speed").withStyle(ChatFormatting.GRAY));
        }
        if (implant.equals("zetatech_berserk")) {
            // Keys are added in this fixed order, so the order of the list is the order the lines
            // appear in the tooltip.
            for (String line : List.of(
                    "invulnerable", "items", "melee", "attack", "hunger", "movement", "damage", "end", "heal")) {
                tooltip.add(Component.translatable("tooltip.norlatix.zetatech_berserk_" + line)
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        if (implant.equals("sandevistan")) {
            for (String line : List.of("slow", "crit", "kills", "extension", "heal", "duration")) {
                tooltip.add(Component.translatable("tooltip.norlatix.sandevistan_" + line)
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        // These two implants also match the "_max" list below, so each gets both a "_crit" line
        // and a "_max" line, in that order.
        if (List.of("bioconductor", "cox_2_cybersomatic_optimizer").contains(implant)) {
            tooltip.add(Component.translatable("tooltip.norlatix." + implant + "_crit")
                    .withStyle(ChatFormatting.GRAY));
        }
        // For example, "ram_upgrade" adds the line "tooltip.norlatix.ram_upgrade_max".
        if (List.of("bioconductor", "cox_2_cybersomatic_optimizer", "camillo_ram_manager", "mechatronic_core", "memory_boost", "ram_reallocator", "ram_upgrade", "self_ice")
                .contains(implant)) {
            tooltip.add(Component.translatable("tooltip.norlatix." + implant + "_max")
                    .withStyle(ChatFormatting.GRAY));
        }
        if (implant.equals("ex_disk")) {
            tooltip.add(Component.translatable("tooltip.norlatix.ex_disk_upload")
                    .withStyle(ChatFormatting.GRAY));
        }
        if (implant.equals("ram_recoup")) {
            tooltip.add(Component.translatable("tooltip.norlatix.ram_recoup_max")
                    .withStyle(ChatFormatting.GRAY));
        }
        // Unlike the other lines, the armor line takes an argument: Scarab.bonusArmor() formatted
        // through CyberwareStats.formatArmor.
        if (implant.equals("scarab")) {
            tooltip.add(Component.translatable("tooltip.norlatix.scarab_armor",
                    CyberwareStats.formatArmor(Scarab.bonusArmor())).withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.norlatix.scarab_speed")
                    .withStyle(ChatFormatting.GRAY));
        }
        if (implant.equals("universal_booster")) {
            for (String line : List.of("armor", "hunger", "stacking")) {
                tooltip.add(Component.translatable("tooltip.norlatix.universal_booster_" + line)
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        if (implant.equals("blood_pump")) {
            tooltip.add(Component.translatable("tooltip.norlatix.blood_pump_charges")
                    .withStyle(ChatFormatting.GRAY));
        }
        if (implant.equals("quantum_tuner")) {
            tooltip.add(Component.translatable("tooltip.norlatix.quantum_tuner_recovery")
                    .withStyle(ChatFormatting.GRAY));
        }
        if (implant.equals("fortified_ankles")) {
            tooltip.add(Component.translatable("tooltip.norlatix.fortified_ankles_charge")
                    .withStyle(ChatFormatting.GRAY));
        }
        if (implant.equals("lynx_paws")) {
            tooltip.add(Component.translatable("tooltip.norlatix.lynx_paws_crouch").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.norlatix.lynx_paws_fall").withStyle(ChatFormatting.GRAY));
        }
        // Both implants share a pattern, for example "tooltip.norlatix.proxishield_close" followed
        // by "tooltip.norlatix.proxishield_taper".
        if (implant.equals("peripheral_inverse") || implant.equals("proxishield")) {
            tooltip.add(Component.translatable("tooltip.norlatix." + implant + "_close")
                    .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.norlatix." + implant + "_taper")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
