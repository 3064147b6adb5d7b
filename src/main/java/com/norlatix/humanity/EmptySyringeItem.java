/*
 * Defines a syringe item whose only behavior of its own is a tooltip built from its translated
 * description.
 */
package com.norlatix.humanity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** An empty syringe with a wrapped description tooltip. */
public final class EmptySyringeItem extends Item {

    public EmptySyringeItem(Properties properties) {
        super(properties);
    }

    /**
     * The text under the description id plus ".description" is translated before wrapping, so
     * wrapping measures the shown text; each line is added as a literal styled non-italic gray.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The description is split into lines before being added.
        for (String line : ImmunosuppressantItem.wrap(Component.translatable(getDescriptionId() + ".description").getString())) {
            tooltip.add(Component.literal(line)
                    .setStyle(Style.EMPTY.withItalic(false).withColor(ChatFormatting.GRAY)));
        }
    }
}
