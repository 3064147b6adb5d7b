/*
 * Tests implants started by a client request: players log in, start playing and get implants
 * installed, then Activate and JumpInput payloads sent to the server drive blood pump healing,
 * berserk toggling and the double jump. Each test reads the implant's state right after a send and
 * again after host ticks, so charges, cooldowns, health and vertical speed are checked as exact
 * numbers.
 */
package com.norlatix.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Active implants, installed as surgery installs them, started by the client's activate_implant and implant_jump payloads. */
class ActiveImplantsTest {

    private static ServerPlayer client(String name, double x, Implant... implants) {
        ServerPlayer player = Booted.HOST.login(name);
        player.moveTo(x, 64, 0, 0, 0);
        // The payloads below name no player; the assertions read the player passed to play here.
        Booted.HOST.play(player);
        for (Implant implant : implants) assertTrue(Installing.installStack(player, implant.stack()), implant.id);
        return player;
    }

    private static void activate(ImplantAbility ability) {
        // The payload carries the enum ordinal, so reordering ImplantAbility constants changes
        // which ability each number selects.
        PacketDistributor.sendToServer(new ImplantPackets.Activate(ability.ordinal()));
    }

    @Test
    void bloodPumpHealsOverTicksWithChargesAndCooldown() {
        ServerPlayer player = client("ActiveBloodPump", 3100);
        assertTrue(Installing.installStack(player, CyberwareItems.BLOOD_PUMP.toStack()));
        player.setHealth(4);
        activate(ImplantAbility.BLOOD_PUMP);
        // Trace from 4 health: the press gives 6 at once for 10, 40 ticks later it is 12, and the
        // second press adds 6 again for 18.
        assertEquals(10, player.getHealth(), 1e-4);
        assertEquals(1, BloodPump.state(player).charges());
        assertEquals(600, BloodPump.state(player).rechargeTicks());
        Booted.HOST.tick(40);
        assertEquals(12, player.getHealth(), 1e-4);
        // The recharge counts down one per tick, 600 to 560 over the 40 ticks.
        assertEquals(560, BloodPump.state(player).rechargeTicks());
        activate(ImplantAbility.BLOOD_PUMP);
        assertEquals(18, player.getHealth(), 1e-4);
        assertEquals(0, BloodPump.state(player).charges());
        player.setHealth(4);
        BloodPumpState spent = BloodPump.state(player);
        activate(ImplantAbility.BLOOD_PUMP);
        assertEquals(4, player.getHealth(), 1e-4, "no charge left during the cooldown");
        // Compared by equals on the whole state, so the refused press changed no field.
        assertEquals(spent, BloodPump.state(player));
        // 560 is what was left of the 600-tick recharge after the 40 already ticked.
        Booted.HOST.tick(560);
        assertEquals(1, BloodPump.state(player).charges(), "the cooldown gives a charge back");
    }

    @Test
    void berserkTogglesOnAndOff() {
        ServerPlayer player = client("ActiveBerserk", 3110, Implant.ZETATECH_BERSERK);
        activate(ImplantAbility.BERSERK);
        assertTrue(ZetatechBerserk.active(player));
        // hurt returns false when the damage is not applied.
        assertFalse(player.hurt(player.damageSources().generic(), 5), "berserk shrugs off hits");
        activate(ImplantAbility.BERSERK);
        assertFalse(ZetatechBerserk.active(player));
        assertTrue(ZetatechBerserk.state(player).cooldown() > 0);
        activate(ImplantAbility.BERSERK);
        assertFalse(ZetatechBerserk.active(player), "no berserk during its cooldown");
    }

    @Test
    void jumpPayloadDoubleJumpsOncePerLanding() {
        ServerPlayer player = client("ActiveJump", 3120, Implant.REINFORCED_TENDONS);
        // A tick on the ground comes first; after leaving it, the next JumpInput counts as the air
        // jump.
        player.setOnGround(true);
        Booted.HOST.tick(1);
        player.setOnGround(false);
        PacketDistributor.sendToServer(new ImplantPackets.JumpInput(0));
        // The double jump sets vertical speed to 0.6.
        assertEquals(0.6, player.getDeltaMovement().y, 1e-6);
        // Falling speed set by hand, so an ignored second jump shows as an unchanged -0.2.
        player.setDeltaMovement(0, -0.2, 0);
        PacketDistributor.sendToServer(new ImplantPackets.JumpInput(0));
        assertEquals(-0.2, player.getDeltaMovement().y, 1e-6, "one double jump until the player lands");
    }
}
