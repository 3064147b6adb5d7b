// Stand-in for the host class me.shedaniel.rei.api.client.registry.display.DisplayCategory (not served by any registry).
package me.shedaniel.rei.api.client.registry.display;

import java.util.List;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.network.chat.Component;

public interface DisplayCategory<T extends Display> {
    CategoryIdentifier<? extends T> getCategoryIdentifier();
    Component getTitle();
    Renderer getIcon();
    default int getDisplayHeight() { return 66; }
    /**
     * Empty in this stub, unlike REI, whose default returns a recipe base widget.
     */
    default List<Widget> setupDisplay(T display, Rectangle bounds) { return List.of(); }
}
