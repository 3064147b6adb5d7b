// Stand-in for the host class net.minecraft.client.gui.components.Button (not served by any registry): a clickable box that runs its action.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Button implements GuiEventListener, Renderable {
    private final Component message;
    private final OnPress onPress;
    private final Tooltip tooltip;
    private final int x, y, width, height;

    protected Button(Builder b) { message = b.message; onPress = b.onPress; tooltip = b.tooltip; x = b.x; y = b.y; width = b.width; height = b.height; }
    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }
    public Component getMessage() { return message; }
    public void onPress() { onPress.onPress(this); }
    /**
     * Draws nothing here, whereas the game's button draws its box and label.
     */
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    /**
     * Unlike the game's widget, this has no active or visible flag to check and plays no click
     * sound.
     */
    @Override public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 || mx < x || my < y || mx >= x + width || my >= y + height) return false;
        onPress(); return true;
    }

    public interface OnPress { void onPress(Button button); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
        public Builder bounds(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }
        public Builder tooltip(Tooltip tooltip) { this.tooltip = tooltip; return this; }
        public Button build() { return new Button(this); }
    }
}
