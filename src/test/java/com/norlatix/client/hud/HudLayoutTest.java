/*
 * Drives the HUD editor through the real client and checks that its layout survives a simulated
 * restart. openEditor reaches the editor the way a player does. restart wipes the layout's
 * in-memory state by reflection, so the next HudLayout.get reads config/norlatix-hud.json again.
 * close runs both cleanup steps after every test, so neither an open screen nor a cached layout
 * carries into the next one.
 */
package com.norlatix.client.hud;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.norlatix.Booted;
import com.norlatix.client.cyberware.CyberwareMenuClient;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The HUD editor moves an element and saves the layout to config/norlatix-hud.json, read back at start. */
class HudLayoutTest {
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * The layout file in the test config directory: both tests read it, and the second also writes
     * it directly.
     */
    private static final Path FILE = Booted.CONFIG.resolve("norlatix-hud.json");

    @AfterEach
    void close() throws ReflectiveOperationException {
        // The screen is closed before the cached layout is dropped, so the next test starts with
        // no editor open and a layout reloaded from disk.
        MC.setScreen(null);
        restart();
    }

    /** The layout as the game's next start finds it: nothing in memory, the file read on first use. */
    private static void restart() throws ReflectiveOperationException {
        // Both are private statics of HudLayout: the flag that says the file was read, and the map
        // of placements held in memory.
        Field loaded = HudLayout.class.getDeclaredField("loaded"), placements = HudLayout.class.getDeclaredField("PLACEMENTS");
        loaded.setAccessible(true);
        placements.setAccessible(true);
        // With the flag false and the map empty, the next HudLayout.get goes back to the file, as
        // a fresh game start would.
        loaded.set(null, false);
        ((Map<?, ?>) placements.get(null)).clear();
    }

    /** Key B, then the Customize page's first row, as the player opens the editor. */
    private static HudEditorScreen openEditor() {
        // The time-based suffix gives each opened editor its own player.
        HOST.play(HOST.login("HudEditor" + System.nanoTime())).moveTo(6500.5, 64, 0.5, 0, 0);
        KeyMapping.click(CyberwareMenuClient.OPEN.getKey());
        // The key click is only acted on when the client tick handler runs, so one Post tick turns
        // it into the open cyberware screen.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Screen screen = MC.screen;
        // Two Tab presses move to the Customize page.
        screen.keyPressed(GLFW.GLFW_KEY_TAB, 0, 0);
        screen.keyPressed(GLFW.GLFW_KEY_TAB, 0, 0);
        // Rendering once lays the page out, so the click below lands on its first row.
        screen.render(new GuiGraphics(MC, MC.renderBuffers().bufferSource()), 0, 0, 0);
        screen.mouseClicked(60, 58, 0);
        // Fails unless the click replaced the cyberware screen with the HUD editor, and hands the
        // editor back to the test.
        return assertInstanceOf(HudEditorScreen.class, MC.screen);
    }

    @Test
    void anElementMovedInTheEditorIsSavedAndReadBackAfterARestart() throws Exception {
        HudEditorScreen editor = openEditor();
        // The RAM element's placement before any nudge, used for the comparison below.
        HudLayout.Placement start = HudLayout.get(HudElement.RAM);
        // The first element is selected; the arrows nudge it a pixel, ten with shift.
        editor.keyPressed(InputConstants.KEY_DOWN, 0, 0);
        editor.keyPressed(InputConstants.KEY_RIGHT, 0, 0);
        HudLayout.Placement moved = HudLayout.get(HudElement.RAM);
        // One step down and one step right raise both y and x.
        assertTrue(moved.x() > start.x() && moved.y() > start.y());
        // Closing the editor writes the file and goes back to the screen it was opened from.
        editor.onClose();
        assertInstanceOf(Screen.class, MC.screen, "back on the cyberware screen");
        assertTrue(Files.readString(FILE).contains("\"ram\""));
        assertFalse(Files.readString(FILE).contains("\"call\""), "only moved elements are written");

        // Dropping the in-memory state makes the next get read what was just written.
        restart();
        assertEquals(moved, HudLayout.get(HudElement.RAM));
        // CALL was never moved, so it falls back to its defaults.
        assertEquals(HudElement.CALL.defaults, HudLayout.get(HudElement.CALL));
    }

    @Test
    void aLayoutFileIsReadWithoutItsUnknownElementsAndWithinItsBounds() throws Exception {
        // radar is not an element the layout knows, and call's y and scale lie outside the allowed
        // range.
        Files.writeString(FILE, """
                {"radar": {"x": 0.1, "y": 0.1, "scale": 1, "visible": true},
                 "call": {"x": 0.25, "y": 1.5, "scale": 9, "visible": false}}""");
        restart();
        // y 1.5 is clamped to 1 and scale 9 to 2, while x and visible are kept as written.
        assertEquals(new HudLayout.Placement(0.25F, 1, 2, false), HudLayout.get(HudElement.CALL));
        // Opening and closing the editor saves again: call is kept because it differs from its
        // defaults, and radar is dropped because it was never read in.
        openEditor().onClose();
        String saved = Files.readString(FILE);
        assertTrue(saved.contains("\"call\"") && !saved.contains("radar"), saved);

        // Truncated JSON that cannot be parsed.
        Files.writeString(FILE, "{\"call\": ");
        restart();
        assertEquals(HudElement.CALL.defaults, HudLayout.get(HudElement.CALL), "a broken file leaves the defaults");
    }
}
