// Stand-in for NeoForge net.neoforged.neoforge.client.event.RegisterColorHandlersEvent: records item tint handlers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event {
    public static class Item extends RegisterColorHandlersEvent {
        public final Map<ItemLike, ItemColor> colors = new LinkedHashMap<>();
        /**
         * Only recorded; the game's item colors stay unchanged.
         */
        public void register(ItemColor color, ItemLike... items) { for (ItemLike i : items) colors.put(i, color); }
    }
}
