// Stand-in for the host class net.createmod.catnip.gui.element.GuiGameElement (not served by any registry).
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public class GuiGameElement {
    public static GuiRenderBuilder of(ItemStack stack) { return new GuiRenderBuilder(); }

    public static class GuiRenderBuilder {
        public GuiRenderBuilder at(float x, float y, float z) { return this; }
        public void render(GuiGraphics graphics) {}
    }
}
