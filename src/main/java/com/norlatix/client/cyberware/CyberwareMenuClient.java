/*
 * Registers three in-game key mappings plus a tick listener and an inventory-screen listener for
 * the cyberware client. Each tick it drains OPEN presses to open the cyberware screen, empties the
 * WHEEL queue and instead polls the wheel key's physical state through GLFW, opening the wheel on
 * the press edge tracked by CyberwareWheelInput. SANDEVISTAN presses may cycle the scan mode and
 * always send an OperatingSystem packet. WHEEL_INPUT is the only state kept between ticks, and the
 * inventory button's position comes from CyberwareInventoryButtonLayout.
 */
package com.norlatix.client.cyberware;

import com.norlatix.client.monowire.MonowireClient;
import com.norlatix.client.netrunning.ScanMode;
import com.norlatix.netrunning.Netrunning;
import com.norlatix.netrunning.NetrunningPackets;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class CyberwareMenuClient {
    /**
     * Remembers across ticks whether the wheel key was down on the previous tick.
     */
    private static final CyberwareWheelInput WHEEL_INPUT = new CyberwareWheelInput();

    public static final KeyMapping OPEN = new KeyMapping(
            "key.norlatix.cyberware_menu",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_B,
            "key.categories.norlatix");

    public static final KeyMapping WHEEL = new KeyMapping(
            "key.norlatix.cyberware",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_V,
            "key.categories.norlatix");

    public static final KeyMapping SANDEVISTAN = new KeyMapping(
            "key.norlatix.sandevistan",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_X,
            "key.categories.norlatix");

    public static void register(IEventBus modBus) {
        // The mappings reach the game only through these RegisterKeyMappingsEvent listeners, so
        // register must be given the mod bus before that event fires.
        modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(OPEN));
        modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(WHEEL));
        modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(SANDEVISTAN));
        NeoForge.EVENT_BUS.addListener(CyberwareMenuClient::tick);
        NeoForge.EVENT_BUS.addListener(CyberwareMenuClient::inventoryButton);
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Drains every queued press; after the first opens the screen, later ones in the same tick
        // find a screen open and do nothing.
        while (OPEN.consumeClick()) {
            if (minecraft.player != null && minecraft.screen == null && minecraft.isWindowActive()) {
                minecraft.setScreen(new CyberwareScreen(null));
            }
        }
        // Emptied so presses do not pile up, because the wheel reads the physical key state
        // instead.
        while (WHEEL.consumeClick()) {}

        // The wheel opens on the press edge of the physically held key.
        boolean physicalKey = physicallyPressed();
        // The key state is passed even when opening is not allowed, so a key still held as a
        // screen closes will not open the wheel until it is released and pressed again.
        if (WHEEL_INPUT.update(minecraft.player != null && minecraft.player.isAlive() && !minecraft.player.isSpectator()
                && minecraft.screen == null && minecraft.isWindowActive(), physicalKey)) {
            minecraft.setScreen(new CyberwareWheelScreen());
        }

        while (SANDEVISTAN.consumeClick()) {
            // Presses made while a screen is open or with no player are dropped, not deferred.
            if (minecraft.player == null || minecraft.screen != null) continue;
            // Cycles the scan mode when netrunning is installed and flag 4 is clear;
            // the operating-system packet is sent either way.
            int flags = Netrunning.flags(minecraft.player);
            if ((flags & 4) == 0 && Netrunning.installed(minecraft.player)) {
                ScanMode.cycle();
            }
            PacketDistributor.sendToServer(new NetrunningPackets.OperatingSystem());
        }
    }

    /** The key bound to the monowire arm toggle, for use in hints. */
    public static Component armKey() {
        return MonowireClient.TOGGLE.getTranslatedKeyMessage();
    }

    /**
     * Whether the wheel key is physically held right now, read straight from GLFW.
     **/
    public static boolean physicallyPressed() {
        Minecraft minecraft = Minecraft.getInstance();
        InputConstants.Key wheel = WHEEL.getKey();
        // An unbound key has a negative value and counts as not held.
        if (wheel.getValue() < 0) return false;
        long window = minecraft.getWindow().getWindow();
        if (wheel.getType() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, wheel.getValue()) == GLFW.GLFW_PRESS;
        }
        if (wheel.getType() == InputConstants.Type.SCANCODE) {
            // Find the keycode whose scancode matches the binding.
            for (int key = GLFW.GLFW_KEY_SPACE; key <= GLFW.GLFW_KEY_LAST; key++) {
                if (GLFW.glfwGetKeyScancode(key) == wheel.getValue()
                        && GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS) return true;
            }
            return false;
        }
        // Key-symbol bindings are read directly by keycode.
        return InputConstants.isKeyDown(window, wheel.getValue());
    }

    /**
     * Adds the Cyberware button below the survival and creative inventories.
     **/
    private static void inventoryButton(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        // Every other screen is left unchanged.
        if (!(screen instanceof InventoryScreen) && !(screen instanceof CreativeModeInventoryScreen)) {
            return;
        }
        AbstractContainerScreen<?> container = (AbstractContainerScreen<?>) screen;
        CyberwareInventoryButtonLayout.Bounds bounds = CyberwareInventoryButtonLayout.fit(screen.width, screen.height,
                container.getGuiLeft(), container.getGuiTop(), container.getXSize(), container.getYSize(),
                screen instanceof CreativeModeInventoryScreen);
        event.addListener(Button.builder(Component.translatable("button.norlatix.cyberware"),
                        button -> Minecraft.getInstance().setScreen(new CyberwareScreen(screen)))
                .bounds(bounds.x(), bounds.y(), bounds.width(), bounds.height())
                .tooltip(Tooltip.create(Component.translatable("button.norlatix.cyberware.tooltip")))
                .build());
    }

    static final class CyberwareWheelInput {
        private boolean wasDown;

        /**
         * True only on the first eligible tick of a press: held states down, down, up, down give
         * true, false, false, true.
         */
        boolean update(boolean eligible, boolean physicallyPressed) {
            boolean open = eligible && physicallyPressed && !wasDown;
            wasDown = physicallyPressed;
            return open;
        }
    }

    static final class CyberwareInventoryButtonLayout {
        private static final int WIDTH = 142;
        private static final int HEIGHT = 20;
        private static final int GAP = 4;

        // Extra room left below the creative inventory for its bottom tab row.
        private static final int CREATIVE_TAB_CLICK_HEIGHT = 32;

        record Bounds(int x, int y, int width, int height) {}

        static Bounds fit(int screenWidth, int screenHeight, int left, int top,
                          int imageWidth, int imageHeight, boolean creative) {
            // Centred under the inventory and clamped to the screen: left 100 with width 176 gives
            // 100 + 17 = 117.
            int x = Math.max(0, Math.min(left + (imageWidth - WIDTH) / 2, screenWidth - WIDTH));

            // Below the inventory, clamped to stay on screen.
            int bottomMargin = creative ? 0 : GAP;
            int below = top + imageHeight + GAP;
            if (creative) below += CREATIVE_TAB_CLICK_HEIGHT;
            // Creative skips the bottom margin; for survival with top 40, height 166 and screen
            // height 240, below is 210 and the cap is 216, so y is 210.
            int y = Math.max(0, Math.min(below, screenHeight - HEIGHT - bottomMargin));
            return new Bounds(x, y, WIDTH, HEIGHT);
        }
    }
}
