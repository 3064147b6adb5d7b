/*
 * Tests that scanning with Kiroshi optics picks the right things out of the client's world.
 * Helpers let the client play as a fresh server player, spawn ghasts and place blocks directly in
 * the client level, and toggle the optical scan with an Activate packet followed by a client tick
 * so the highlight sets refresh. Results are read through KiroshiHighlights: highlighted for
 * entities, and its traps, devices and revealed sets for blocks. An after-each hook toggles the
 * scan off if the local player is still scanning.
 */
package com.norlatix.client.cyberware;

import static com.norlatix.Booted.HOST;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantAbility;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.Installing;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class KiroshiTest {

    static void clientTick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * One packet both starts and stops the scan, so each caller has to know which state it leaves
     * behind.
     */
    static void scanToggle() {
        PacketDistributor.sendToServer(new ImplantPackets.Activate(ImplantAbility.OPTICAL_SCAN.ordinal()));
    }

    /** A fresh player that the client plays as, standing at x. */
    static ServerPlayer client(String name, double x) {
        ServerPlayer p = HOST.login(name);
        p.moveTo(x, 64, 0.5, 0, 0);
        HOST.play(p).moveTo(x, 64, 0.5, 0, 0);
        // A client tick lets the client take up the new player before anything is spawned near it.
        clientTick();
        return p;
    }

    /**
     * Installs the optic and then toggles, so the scan must be off beforehand or this would switch
     * it off.
     */
    static void scanWith(ServerPlayer p, Implant optic) {
        assertTrue(Installing.installStack(p, optic.stack()));
        scanToggle();
        clientTick();
    }

    /** What the client sees of the world. */
    static Mob ghast(double x, double z) {
        // Created only in the client level, which is where the highlight checks look.
        Mob mob = EntityType.GHAST.create(Minecraft.getInstance().level);
        mob.moveTo(x, 64, z, 0, 0);
        Minecraft.getInstance().level.addFreshEntity(mob);
        return mob;
    }

    static BlockPos block(Block block, int x, int z) {
        BlockPos pos = new BlockPos(x, 64, z);
        Minecraft.getInstance().level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    @AfterEach
    void scanOff() {
        // Toggles only while still scanning, since an unconditional toggle would switch a stopped
        // scan back on.
        if (ImplantEffects.scanning(Minecraft.getInstance().player)) scanToggle();
    }

    @Test
    void opticsHighlightHostilesInRangeAndTrapsNearby() {
        ServerPlayer p = client("KiroshiScanner", 5700.5);
        // From the player at z 0.5, these ghasts are 11.5 and 25.5 blocks away, so the optic's
        // range must lie between the two.
        Mob near = ghast(5700.5, 12), far = ghast(5700.5, 26);
        BlockPos trap = block(Blocks.TRIPWIRE_HOOK, 5703, 3);
        // The scanWith that follows toggles again and still expects highlights, so this toggle
        // without optics must not leave a scan running.
        scanToggle();
        clientTick();
        assertFalse(KiroshiHighlights.highlighted(near));
        assertEquals(Set.of(), KiroshiHighlights.traps());
        scanWith(p, Implant.THE_ORACLE);
        assertTrue(KiroshiHighlights.highlighted(near));
        assertFalse(KiroshiHighlights.highlighted(far));
        assertTrue(KiroshiHighlights.traps().contains(trap));
        near.discard();
        far.discard();
    }

    @Test
    void eachOpticShowsOnlyWhatItsKindFinds() {
        ServerPlayer stalker = client("KiroshiStalker", 5750.5);
        Mob mob = ghast(5750.5, 10);
        BlockPos trap = block(Blocks.TRIPWIRE_HOOK, 5753, 3), lever = block(Blocks.LEVER, 5747, 3);
        // Each optic goes to a new player standing at the same x, so only one optic is installed
        // when its results are read.
        scanWith(stalker, Implant.STALKER);
        assertTrue(KiroshiHighlights.highlighted(mob));
        assertEquals(Set.of(), KiroshiHighlights.revealed());
        scanWith(client("KiroshiSentry", 5750.5), Implant.SENTRY);
        assertFalse(KiroshiHighlights.highlighted(mob));
        assertEquals(Set.of(lever), KiroshiHighlights.devices());
        assertEquals(Set.of(), KiroshiHighlights.traps());
        scanWith(client("KiroshiDoomsayer", 5750.5), Implant.DOOMSAYER);
        assertFalse(KiroshiHighlights.highlighted(mob));
        assertEquals(Set.of(trap), KiroshiHighlights.traps());
        assertEquals(Set.of(), KiroshiHighlights.devices());
        mob.discard();
    }
}
