// Stand-in for the host class net.minecraft.client.gui.LayeredDraw (not served by any registry): the HUD's layers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker delta);
    }
}
