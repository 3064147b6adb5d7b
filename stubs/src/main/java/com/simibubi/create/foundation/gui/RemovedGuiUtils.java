// Stand-in for the host class com.simibubi.create.foundation.gui.RemovedGuiUtils (not served by any registry).
package com.simibubi.create.foundation.gui;

import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.FormattedText;

public class RemovedGuiUtils {
    /**
     * Draws nothing in this stub, unlike the public tooltip renderer.
     */
    public static void drawHoveringText(GuiGraphics graphics, List<? extends FormattedText> textLines, int mouseX, int mouseY, int screenWidth,
            int screenHeight, int maxTextWidth, int backgroundColor, int borderColorStart, int borderColorEnd, Font font) {}
}
