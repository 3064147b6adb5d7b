// Stand-in for the host class net.createmod.catnip.gui.UIRenderHelper (not served by any registry).
package net.createmod.catnip.gui;

import net.createmod.catnip.theme.Color;
import net.minecraft.client.gui.GuiGraphics;

public class UIRenderHelper {
    public static void drawRadialSector(GuiGraphics graphics, float innerRadius, float outerRadius, float startAngle, float sweepAngle, Color innerColor, Color outerColor) {}
    public static void streak(GuiGraphics graphics, float angle, int x, int y, int breadth, int length, Color color) {}
}
