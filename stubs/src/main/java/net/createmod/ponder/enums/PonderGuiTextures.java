// Stand-in for the host class net.createmod.ponder.enums.PonderGuiTextures (not served by any registry).
package net.createmod.ponder.enums;

import net.minecraft.client.gui.GuiGraphics;

public enum PonderGuiTextures {
    ICON_CONFIG_DISCARD, ICON_PONDER_LEFT, ICON_PONDER_CLOSE, ICON_PONDER_RIGHT;

    public void render(GuiGraphics graphics, int x, int y) {}
}
