/*
 * Exercises the client side of netrunning. It covers packets sent to a logged-in player, the
 * screens, status and veil state they leave on the client, the projection used for ping markers,
 * and the sneak key while controlling a device. clientTicks advances client time by posting one
 * Pre and one Post tick event per tick, and that is what ages the status and veil timers here.
 * Server time moves only through HOST.tick.
 */
package com.norlatix.client.netrunning;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.Installing;
import com.norlatix.netrunning.Breach;
import com.norlatix.netrunning.Netrunning;
import com.norlatix.netrunning.NetrunningPackets;
import com.norlatix.netrunning.Quickhack;
import com.norlatix.netrunning.TakeControl;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class NetrunningClientTest {

    /**
     * Each tick posts Pre before Post; an n of zero posts nothing.
     */
    static void clientTicks(int n) {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    @Test
    void breachOpenShowsTheScreenAndBreachStateClosesIt() {
        ServerPlayer p = HOST.login("ClientBreacher");
        Breach.Puzzle puzzle = new Breach.Puzzle(2, new byte[]{0, 1, 2, 3}, new byte[]{1}, 2, 15);
        // The screen is checked straight after the send with no tick between, so the packet is
        // handled within the send itself.
        PacketDistributor.sendToPlayer(p, new NetrunningPackets.BreachOpen(puzzle));
        assertInstanceOf(BreachScreen.class, Minecraft.getInstance().screen);
        // A state update for the breach closes the breach screen.
        PacketDistributor.sendToPlayer(p, new NetrunningPackets.BreachState(List.of(0), 200, 3));
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void statusFromTheServerLandsAndAges() {
        ServerPlayer p = HOST.login("ClientStatus");
        p.moveTo(5500.5, 64, 0.5, 0, 0);
        // The status action is only answered for a player with a cyberdeck installed.
        assertTrue(Installing.installStack(p, CyberwareItems.CYBERDECK.toStack()));
        Mob mob = EntityType.SKELETON.create(HOST.level);
        mob.moveTo(5500.5, 64, 4.5, 0, 0);
        HOST.level.addFreshEntity(mob);
        // statusAge counts client ticks since the last status arrived; any earlier status can only
        // be older, hence at least three.
        clientTicks(3);
        assertTrue(NetrunningClient.statusAge() >= 3);
        // Asking the server for the mob's status replaces the client's status with one whose
        // target is the mob's id, and restarts its age at zero.
        Booted.send(p, new NetrunningPackets.Action(NetrunningPackets.STATUS, mob.getId(), 0));
        assertEquals(mob.getId(), NetrunningClient.status.getInt("target"));
        assertEquals(0, NetrunningClient.statusAge());
        clientTicks(1);
        assertEquals(1, NetrunningClient.statusAge());
        // Removes the mob so it does not stay in the shared level for later tests.
        mob.discard();
    }

    @Test
    void veilHidesTheEntityUntilItsTicksRunOut() {
        ServerPlayer p = HOST.login("ClientVeiled");
        ServerPlayer caster = HOST.login("ClientVeiler");
        assertFalse(NetrunningClient.veiled(caster));
        // A 3-tick veil on the caster's entity id: still active after two ticks, gone after the
        // third.
        PacketDistributor.sendToPlayer(p, new NetrunningPackets.Veil(caster.getId(), 3));
        clientTicks(2);
        assertTrue(NetrunningClient.veiled(caster));
        // Only the entity named in the packet is hidden.
        assertFalse(NetrunningClient.veiled(p));
        clientTicks(1);
        assertFalse(NetrunningClient.veiled(caster));
    }

    @Test
    void worldToScreenCentresWhatIsAheadAndFlagsWhatIsBehind() {
        // An identity view looks along -z from the camera; the projection has a 70 degree field of
        // view, a 16:9 aspect and clip planes at 0.05 and 100.
        Matrix4f view = new Matrix4f(), projection = new Matrix4f().perspective((float) Math.toRadians(70), 16 / 9F, 0.05F, 100);
        var window = Minecraft.getInstance().getWindow();
        Vec3 camera = new Vec3(5600, 70, 0);
        // A point eight blocks straight ahead lands on the centre of the GUI-scaled window.
        PingMarkers.ScreenPos ahead = PingMarkers.worldToScreen(camera.add(0, 0, -8), view, projection, camera);
        assertEquals(window.getGuiScaledWidth() / 2F, ahead.x(), 1e-3);
        assertEquals(window.getGuiScaledHeight() / 2F, ahead.y(), 1e-3);
        assertFalse(ahead.behindCamera());
        // The same distance along +z lies behind the camera and is flagged as such.
        assertTrue(PingMarkers.worldToScreen(camera.add(0, 0, 8), view, projection, camera).behindCamera());
    }

    @Test
    void aSneakFromBeforeTakingControlOfALeverDoesNotExitButAFreshOneDoes() {
        ServerPlayer p = HOST.login("ClientController");
        p.moveTo(5700.5, 64, 0.5, 0, 0);
        HOST.play(p).moveTo(5700.5, 64, 0.5, 0, 0);
        assertTrue(Installing.installStack(p, Implant.KIROSHI_OPTICS.stack()));
        assertTrue(Installing.installStack(p, CyberwareItems.CYBERDECK.toStack()));
        HOST.tick(1);
        BlockPos lever = new BlockPos(5700, 64, 4);
        // A lever four blocks from the player, which is the device taken over below.
        HOST.level.setBlock(lever, Blocks.LEVER.defaultBlockState(), Block.UPDATE_ALL);
        KeyMapping keyShift = Minecraft.getInstance().options.keyShift;
        // A sneak press made before control begins.
        KeyMapping.click(keyShift.getKey());
        clientTicks(1);
        Booted.send(p, new NetrunningPackets.DeviceAction(NetrunningPackets.CAST, lever, Quickhack.TAKE_CONTROL.ordinal()));
        // Server ticks for the hack's full upload time, so the hack has landed before the check.
        HOST.tick(Netrunning.uploadTicks(p, Quickhack.TAKE_CONTROL));
        assertEquals(TakeControl.REMOTE, TakeControl.get(p).kind());
        // One client tick after control starts; the old sneak press must not end it.
        clientTicks(1);
        assertTrue(TakeControl.active(p));
        // A fresh press after control began ends control on the next tick.
        KeyMapping.click(keyShift.getKey());
        clientTicks(1);
        assertFalse(TakeControl.active(p));
    }
}
