// Stand-in for the host class net.createmod.catnip.gui.element.BoxElement (not served by any registry).
package net.createmod.catnip.gui.element;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;

public class BoxElement {
    /**
     * These are transparent here; Catnip's are visible tooltip colours.
     */
    public static final Color COLOR_VANILLA_BACKGROUND = new Color(0, true).setImmutable();
    public static final Couple<Color> COLOR_VANILLA_BORDER = Couple.create(new Color(0, true), new Color(0, true)).map(Color::setImmutable);
}
