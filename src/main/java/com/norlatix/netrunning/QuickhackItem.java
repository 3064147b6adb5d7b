package com.norlatix.netrunning;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A quickhack card: not run as an item, but installed into the ICE suite, which then runs it
 * from RAM.
 */
public final class QuickhackItem extends Item {
    public final Quickhack hack;

    public QuickhackItem(Quickhack hack) {
        // Cards never stack: each one is a single install.
        super(new Properties().stacksTo(1));
        this.hack = hack;
    }

    /** The description doubles as the card's manual, followed by its category, RAM cost and upload time. */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Each tooltip entry is one line, so a description with line breaks is split into separate
        // gray lines.
        for (String line : hack.details().getString().split("\n"))
            tooltip.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.norlatix.quickhack_category",
                Component.translatable("screen.norlatix.scanner.kind." + hack.kind.name().toLowerCase(Locale.ROOT)))
                .withStyle(ChatFormatting.AQUA));
        // These are live values, so config edits show here. Ticks are shown as seconds at 20 per
        // second, so 40 ticks reads 2.0.
        tooltip.add(Component.translatable("tooltip.norlatix.quickhack_stats", hack.ram(),
                hack.uploadTicks() / 20.0).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.norlatix.quickhack_install")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
