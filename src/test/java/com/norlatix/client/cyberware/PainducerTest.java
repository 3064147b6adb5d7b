/*
 * Tests how the Painducer implant defers damage on the server and syncs the result to the client.
 * One helper logs in a player with the implant installed. Another filters the recorded outgoing
 * packets down to Payment payloads addressed to that player. One test hurts the wearer, reads the
 * deferred debt, and follows the payments through 120 host ticks. The other shows that TrueDamage
 * is not deferred.
 */
package com.norlatix.client.cyberware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlatix.Booted;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.Installing;
import com.norlatix.cyberware.PainducerPackets;
import com.norlatix.cyberware.TrueDamage;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** A Painducer wearer's hit is partly deferred, paid back over the next seconds, and each payment reaches the client. */
class PainducerTest {

    private static ServerPlayer wearer(String name, double x) {
        ServerPlayer player = Booted.HOST.login(name);
        player.moveTo(x, 64, 0, 0, 0);
        assertTrue(Installing.installStack(player, Implant.PAINDUCER.stack()));
        return player;
    }

    private static List<PainducerPackets.Payment> payments(ServerPlayer player) {
        // The recipient is compared by identity, so only packets sent to this very player object
        // count.
        return PacketDistributor.SENT.stream().filter(s -> s.to() == player && s.payload() instanceof PainducerPackets.Payment)
                .map(s -> (PainducerPackets.Payment) s.payload()).toList();
    }

    @Test
    void deferredDamageIsPaidBackAndReachesTheClient() {
        ServerPlayer player = wearer("PainducerPaid", 3200);
        var local = Booted.HOST.play(player);
        player.hurt(player.damageSources().generic(), 10);
        float afterHit = player.getHealth();
        float deferred = ImplantEffects.state(player).debts().get(0).remaining();
        // The denominator is the whole hit: health lost now plus what was deferred. For example,
        // 13 health left with 3 deferred gives 3 / (20 - 13 + 3) = 0.3.
        assertEquals(0.3F, deferred / (20 - afterHit + deferred), 1e-4);
        Booted.HOST.tick(20);
        // After 20 ticks exactly one fifth of the debt has been paid.
        assertEquals(afterHit - deferred / 5, player.getHealth(), 1e-4);
        assertEquals(player.getHealth(), payments(player).getLast().health());
        assertEquals(player.getHealth(), local.getHealth(), "the client shows the health the payment left");
        // A hurtTime of 10 on the client's copy means the payment played a hit flash.
        assertEquals(10, local.hurtTime, "and flashes like a hit");
        Booted.HOST.tick(100);
        // After 100 more ticks the whole debt is paid, in five payments in all.
        assertEquals(afterHit - deferred, player.getHealth(), 1e-4);
        assertEquals(5, payments(player).size());
        assertTrue(ImplantEffects.state(player).debts().isEmpty());
    }

    @Test
    void trueDamageIsNotDeferred() {
        ServerPlayer player = wearer("PainducerTrue", 3210);
        player.hurt(TrueDamage.source(player), 4);
        assertTrue(player.getHealth() < 20);
        assertTrue(ImplantEffects.state(player).debts().isEmpty());
    }
}
