// Stand-in for the host class net.minecraft.client.gui.screens.Screen (not served by any registry): a screen with size, widgets and overridable input handlers.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

public class Screen implements GuiEventListener, Renderable {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }
    public List<GuiEventListener> children() { return children; }
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft; this.font = minecraft.font; this.width = width; this.height = height;
        children.clear(); init(); setInitialFocus();
    }
    protected void init() {}
    protected void setInitialFocus() {}
    public void tick() {}
    public void removed() {}
    public boolean isPauseScreen() { return true; }
    public void onClose() { minecraft.setScreen(null); }
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (GuiEventListener c : children) if (c instanceof Renderable r) r.render(graphics, mouseX, mouseY, partialTick);
    }
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    protected void renderBlurredBackground(float partialTick) {}
    protected void renderPanorama(GuiGraphics graphics, float partialTick) {}
    /**
     * Only tests for a click event here; the game's screen also carries it out.
     */
    public boolean handleComponentClicked(Style style) { return style != null && style.getClickEvent() != null; }
    /**
     * Always false here; the game reads the live Shift key state.
     */
    public static boolean hasShiftDown() { return false; }
    /**
     * Gives just the item's name, where the game builds the item's full tooltip.
     */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack item) { return List.of(item.getHoverName()); }
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener c : children) if (c.mouseClicked(mouseX, mouseY, button)) return true;
        return false;
    }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { onClose(); return true; }
        return false;
    }
}
