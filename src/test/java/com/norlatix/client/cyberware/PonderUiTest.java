package com.norlatix.client.cyberware;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** The screens' shared look, its fade-in, hover easing, text fitting and button hit boxes. */
class PonderUiTest {
    /**
     * A fresh PonderUi per test, since JUnit builds a new test instance for each method.
     */
    private final PonderUi ui = new PonderUi();
    private final Font font = Minecraft.getInstance().font;

    @Test
    void theFadeRisesFromNothingToFullOverTicksAfterARestart() {
        // frame(1) first, so the reads below take each tick's full value.
        ui.frame(1);
        for (int i = 0; i < 10; i++) ui.tick();
        assertEquals(1, ui.fade());
        ui.restart();
        assertEquals(0, ui.fade());
        float last = 0;
        for (int i = 0; i < 5; i++) {
            ui.tick();
            assertTrue(ui.fade() > last, "rising on tick " + i);
            last = ui.fade();
        }
        assertEquals(1, last);
        ui.frame(0.5F);
        // If each of the five rising ticks adds 0.2, the last two values are 0.8 and 1, and a
        // frame at 0.5 reads halfway between them: 0.9.
        assertEquals(0.9F, ui.fade(), 1e-6, "between ticks it is read at the frame's partial tick");
    }

    @Test
    void aHoveredKeyEasesTowardOneAndBackWhileOthersStayPut() {
        ui.frame(1);
        // Before any tick the value is 0 even while hovered, because it only moves on ticks.
        assertEquals(0, ui.hovered("a", true));
        ui.tick();
        float first = ui.hovered("a", true);
        assertTrue(first > 0 && first < 1);
        for (int i = 0; i < 10; i++) ui.tick();
        // The flag passed now sets the direction for later ticks, so reading with false after ten
        // hovered ticks still gives the full 1.
        assertEquals(1, ui.hovered("a", false));
        // A key that was never hovered stays at 0.
        assertEquals(0, ui.hovered("b", false));
        ui.tick();
        assertTrue(ui.hovered("a", false) < 1);
        for (int i = 0; i < 10; i++) ui.tick();
        assertEquals(0, ui.hovered("a", false));
    }

    @Test
    void fitShortensOnlyATooWideString() {
        // A string given exactly its own width comes back unchanged.
        assertEquals("Blood Pump", PonderUi.fit(font, "Blood Pump", font.width("Blood Pump")));
        String name = "Kiroshi Optics Mk. III", fitted = PonderUi.fit(font, name, 60);
        assertTrue(fitted.endsWith("...") && font.width(fitted) <= 60, fitted);
        // The fitted text, minus its "...", must be a prefix of the name.
        assertTrue(name.startsWith(fitted.substring(0, fitted.length() - 3)), fitted);
    }

    @Test
    void textButtonReturnsTheBoxItsCallersHitTest() {
        Component label = Component.literal("Remove");
        int[] box = ui.textButton(new GuiGraphics(Minecraft.getInstance(), null), font, "remove", label, 100, 50, 0, 0, false, true);
        int w = CyberwareScreen.textButtonWidth(font, label);
        // For text at (100, 50), the box runs from 2 px left of and above that point to 2 px past
        // the text width, and down to y 64, 14 px below the text's y.
        assertArrayEquals(new int[] {98, 48, 100 + w + 2, 64}, box);
    }
}
