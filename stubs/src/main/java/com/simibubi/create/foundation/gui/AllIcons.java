// Stand-in for the host class com.simibubi.create.foundation.gui.AllIcons (not served by any registry).
package com.simibubi.create.foundation.gui;

import net.minecraft.client.gui.GuiGraphics;

public class AllIcons {
    public static final AllIcons I_CONFIRM = new AllIcons(), I_DISABLE = new AllIcons();

    public void render(GuiGraphics graphics, int x, int y) {}
}
