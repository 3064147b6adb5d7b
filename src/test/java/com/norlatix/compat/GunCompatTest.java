package com.norlatix.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.compat.guns.GunCyberware;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.Installing;
import com.norlatix.cyberware.ZetatechBerserk;
import com.tacz.guns.api.event.common.GunFireEvent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/**
 * Issue 31: TaCZ's fire event is cancelled while Berserk is active, once Norlatix registered its listener.
 * The host boots once per JVM without TaCZ; the mod can't be constructed twice (its registers are bound to the
 * first mod bus), so "with TaCZ loaded" marks the mod loaded and makes the call the constructor makes for it.
 */
class GunCompatTest {

    private static boolean fires(ServerPlayer shooter) {
        return !NeoForge.EVENT_BUS.post(new GunFireEvent(shooter)).isCanceled();
    }

    @Test
    void taczFireIsBlockedOnlyWhileBerserkAndOnlyWithTaczLoaded() {
        ServerPlayer shooter = Booted.HOST.login("GunBerserker");
        shooter.setPos(2800, 64, 0);
        ServerPlayer calm = Booted.HOST.login("GunCalm");
        calm.setPos(2810, 64, 0);
        assertTrue(Installing.installStack(shooter, Implant.ZETATECH_BERSERK.stack()));
        assertTrue(ZetatechBerserk.toggle(shooter) && ZetatechBerserk.active(shooter));

        assertFalse(ModList.get().isLoaded("tacz") || GunCyberware.available());
        assertTrue(fires(shooter), "without TaCZ nothing of Norlatix listens to its fire event");

        ModList.get().markLoaded("tacz");
        try {
            GunCyberware.Tacz.register(); // what Norlatix's constructor calls when "tacz" is loaded
            assertFalse(fires(shooter), "berserk blocks the shot");
            assertTrue(fires(calm));
            ZetatechBerserk.end(shooter, false);
            assertTrue(fires(shooter), "the shot leaves once berserk is over");
        } finally {
            ModList.get().remove("tacz");
        }
    }
}
