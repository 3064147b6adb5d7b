package com.norlatix.client.cyberware;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.EyeLayout;
import com.norlatix.cyberware.ImplantAbility;
import com.norlatix.cyberware.ImplantDisplay;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.Installing;
import com.norlatix.cyberware.InventoryImplants;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.surgery.SurgeryPackets;
import com.norlatix.surgery.SurgeryRig;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Key B opens the cyberware screen, where a seated patient has implants put in and taken out and its Customize page
 *  recolours an implant; key V's wheel fires an ability. */
class CyberwareScreenTest {
    /**
     * One client shared by every test; each test logs in its own player at its own x, away from
     * the other test classes' spots.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    /** One client tick, as the host runs it. */
    static void clientTick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Moves both the server player and the client's copy to the same place, so the two sides agree
     * on position before any screen opens.
     */
    private static ServerPlayer player(String name) {
        ServerPlayer player = HOST.login(name);
        player.moveTo(6000.5, 64, 0.5, 0, 0);
        HOST.play(player).moveTo(6000.5, 64, 0.5, 0, 0);
        return player;
    }

    /**
     * Closing the screen lets the next test's key B press open a fresh screen rather than act on
     * this one.
     */
    @AfterEach
    void close() {
        MC.setScreen(null);
    }

    @Test
    void keyBOpensTheScreenAndACustomizeSliderStoresTheColourOnTheServer() {
        ServerPlayer player = player("ScreenCustomizer");
        KeyMapping.click(CyberwareMenuClient.OPEN.getKey());
        // The click is only queued; the tick is what opens the screen.
        clientTick();
        CyberwareScreen screen = assertInstanceOf(CyberwareScreen.class, MC.screen);

        // Tab steps the pages: Cyberware, Body, Customize. Its first row is the optics, their first part tinted.
        screen.keyPressed(GLFW.GLFW_KEY_TAB, 0, 0);
        // The second Tab lands on Customize.
        screen.keyPressed(GLFW.GLFW_KEY_TAB, 0, 0);
        // One chip per overlay, one more, and one per bit allowed for "eye_overlay".
        int chips = EyeLayout.Overlay.values().length + 1 + Integer.bitCount(ImplantDisplay.allowed("eye_overlay"));
        // Chips sit two to a row, 22 high, rounded up. With 3 overlays and 2 allowed bits there
        // are 6 chips, 3 rows, and the editor top is 46 + 66 + 6 = 118.
        int editorY = 46 + (chips + 1) / 2 * 22 + 6;
        // The red slider (250 + 14, editor top + 26, 112 wide), grabbed and let go three quarters along.
        double x = (250 + 14 + 84) * screen.scale, y = (editorY + 26) * screen.scale;
        // The colour is checked only after the release.
        assertTrue(screen.mouseClicked(x, y, 0));
        assertTrue(screen.mouseReleased(x, y, 0));

        EyeLayout.Overlay overlay = EyeLayout.Overlay.values()[0];
        // 191 is 255 × 84/112 rounded down. Only red moves, so green and blue keep the overlay's
        // own colour.
        int rgb = 191 << 16 | overlay.color & 0xFFFF;
        // A null target marks a packet sent to the server, keyed by page and overlay id.
        assertEquals(new PacketDistributor.Sent(null, new ImplantPackets.SetColor("eye_overlay:" + overlay.id, rgb)), PacketDistributor.SENT.getLast());
        assertEquals(rgb, player.getData(PlayerData.IMPLANT_COLORS).get("eye_overlay", overlay.id));
        // The colour is held on the client as well as the server.
        assertEquals(rgb, MC.player.getData(PlayerData.IMPLANT_COLORS).get("eye_overlay", overlay.id));
    }

    /** A click at a point of the screen's virtual canvas. */
    private static boolean click(CyberwareScreen screen, double x, double y) {
        // Canvas coordinates are multiplied by the screen's scale to get window pixels.
        return screen.mouseClicked(x * screen.scale, y * screen.scale, 0);
    }

    @Test
    void seatedInTheChairAStockCellInstallsTheImplantAndRemoveTakesItOut() {
        ServerPlayer player = player("ScreenPatient");
        // The chair is built at x 6100 and the player seated before the arm is loaded with a blood
        // pump.
        BlockPos foot = SurgeryRig.chair(6100, player);
        SurgeryRig.use(player, foot);
        SurgeryRig.arm(foot, new ItemStack(CyberwareItems.BLOOD_PUMP.get()));
        KeyMapping.click(CyberwareMenuClient.OPEN.getKey());
        clientTick();
        CyberwareScreen screen = assertInstanceOf(CyberwareScreen.class, MC.screen);
        screen.tick(); // on the chair, the screen asks for the arms' stock

        // The circulatory system's first socket (396, 220 on the 640-wide plan, 28 across), then the first stock cell.
        assertTrue(click(screen, 410 * 427 / 640.0, 234 * 427 / 640.0));
        assertTrue(click(screen, 60, 146));
        assertInstanceOf(SurgeryPackets.Operate.class, PacketDistributor.SENT.getLast().payload());
        // A second of server ticks lets the operation finish before the install is checked.
        HOST.tick(20);
        assertTrue(InventoryImplants.hasBloodPump(player));
        // Remove ends at the column's right edge (48 + 144), on the info line (101).
        assertTrue(click(screen, 190, 103));
        HOST.tick(20);
        assertFalse(InventoryImplants.hasBloodPump(player));
    }

    @Test
    void holdingVAndLettingGoOverBloodPumpActivatesIt() {
        ServerPlayer player = player("WheelBloodPump");
        assertTrue(Installing.installStack(player, new ItemStack(CyberwareItems.BLOOD_PUMP.get())));
        // Health starts below the maximum of 20 so the pump's healing shows.
        player.setHealth(8);
        InputConstants.Key v = CyberwareMenuClient.WHEEL.getKey();
        // V is held rather than clicked; the wheel is open only while it is down.
        KeyMapping.set(v, true);
        clientTick();
        CyberwareWheelScreen wheel = assertInstanceOf(CyberwareWheelScreen.class, MC.screen);

        // Two wedges: Blood Pump on top, dismiss below. The cursor rests on the top one as V comes up.
        MC.mouseHandler.setPos(MC.getWindow().getScreenWidth() / 2.0, MC.getWindow().getScreenHeight() / 4.0);
        // Both the key mapping and the wheel see V come up. The wedge under the cursor at that
        // moment is chosen.
        KeyMapping.set(v, false);
        wheel.keyReleased(InputConstants.KEY_V, 0, 0);
        assertNull(MC.screen);
        assertEquals(new PacketDistributor.Sent(null, new ImplantPackets.Activate(ImplantAbility.BLOOD_PUMP.ordinal())), PacketDistributor.SENT.getLast());
        // The server has already handled the packet when this is checked.
        assertTrue(player.getHealth() > 8, "the pump healed");
    }

    @Test
    void theWheelLetGoOnDismissSendsNothing() {
        ServerPlayer player = player("WheelDismiss");
        assertTrue(Installing.installStack(player, new ItemStack(CyberwareItems.BLOOD_PUMP.get())));
        InputConstants.Key v = CyberwareMenuClient.WHEEL.getKey();
        KeyMapping.set(v, true);
        clientTick();
        CyberwareWheelScreen wheel = assertInstanceOf(CyberwareWheelScreen.class, MC.screen);
        // The count is taken after the wheel opens, so only what the release sends is compared.
        int sent = PacketDistributor.SENT.size();
        // The lower quarter of the window falls on the dismiss wedge.
        MC.mouseHandler.setPos(MC.getWindow().getScreenWidth() / 2.0, MC.getWindow().getScreenHeight() * 3 / 4.0);
        KeyMapping.set(v, false);
        wheel.keyReleased(InputConstants.KEY_V, 0, 0);
        assertNull(MC.screen);
        assertEquals(sent, PacketDistributor.SENT.size());
    }
}
