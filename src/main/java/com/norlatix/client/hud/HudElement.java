package com.norlatix.client.hud;

import com.norlatix.client.cyberware.ArmRechargeHud;
import com.norlatix.client.holocall.HolocallHud;
import com.norlatix.client.humanity.SyringeClient;
import com.norlatix.client.netrunning.ScanMode;
import com.norlatix.client.netrunning.ScannerHud;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Every movable piece of HUD chrome. The layout decides where each element's draw method is
 * called and at what scale.
 */
public enum HudElement {

    /**
     * Declaration order matters: elements are drawn in this order, later ones win hit tests, and
     * the first is selected when the editor opens. The lower-cased name is the id used for saved
     * entries and translation keys, so renaming a constant drops its saved placement.
     */
    RAM(.5F, 0.04F, 1, ScannerHud::ram),
    QUICKHACKS(0.04F, .5F, 1, ScannerHud::programs),
    TARGET(0.96F, .5F, 1, ScannerHud::target),
    SCAN(.53F, .5F, 1, ScanMode::info),
    ARM_RECHARGE(.5F, .5F, 1, ArmRechargeHud::meters),
    IMMUNOSUPPRESSANT(.5F, .29F, 1.5F, SyringeClient::notice),
    CALL_RINGING(0.99F, 0.1F, 1, HolocallHud::ringing),
    CALL(0.99F, 0.1F, 1, HolocallHud::call);

    /** Where the element is drawn until the player moves it. */
    final HudLayout.Placement defaults;
    /** Draws the element relative to the pose origin and reports its box. */
    final Drawer drawer;

    HudElement(float x, float y, float scale, Drawer drawer) {
        // Defaults always start visible.
        this.defaults = new HudLayout.Placement(x, y, scale, true);
        this.drawer = drawer;
    }

    String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    Component title() {
        return Component.translatable("hud.norlatix.element." + id());
    }

    @FunctionalInterface
    public interface Drawer {
        /**
         * @return the drawn box, relative to the pose origin; {@code null} when nothing
         *         was drawn.
         */
        Box draw(GuiGraphics g, float partialTick, boolean preview);
    }

    public record Box(int x0, int y0, int x1, int y1) {
        public boolean contains(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }
}
