// Stand-in for the host class me.shedaniel.rei.api.client.gui.widgets.Widgets (not served by any registry).
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.network.chat.Component;

/**
 * These widgets only record what their builders set and draw nothing, unlike REI's; the recipe
 * base and the arrow also drop their bounds and position.
 */
public class Widgets {
    public static Widget createRecipeBase(Rectangle bounds) { return new Widget(); }
    public static Widget createArrow(Point point) { return new Widget(); }
    public static Slot createSlot(Point point) { return new Slot(point); }
    public static Label createLabel(Point point, Component text) { return new Label(point, text); }

    public static class Slot extends Widget {
        public final Point point;
        public final List<EntryIngredient> entries = new ArrayList<>();
        public boolean input, output;

        public Slot(Point point) { this.point = point; }
        public Slot entries(EntryIngredient ingredient) { entries.add(ingredient); return this; }
        public Slot markInput() { input = true; return this; }
        public Slot markOutput() { output = true; return this; }
    }

    public static class Label extends Widget {
        public final Point point;
        public final Component text;
        public boolean shadow = true;
        public int color, darkColor;

        public Label(Point point, Component text) { this.point = point; this.text = text; }
        public Label noShadow() { shadow = false; return this; }
        public Label color(int color, int darkColor) { this.color = color; this.darkColor = darkColor; return this; }
    }
}
