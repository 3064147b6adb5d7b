package com.norlatix.client.cyberware;

import com.norlatix.cyberware.PainducerPackets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The Painducer's deferred damage lands without a hit, so the server sends each payment
 * and the client plays it as one: the health it left, the hurt flash and the hurt sound.
 */
public final class PainducerClient {

    public static void register() {
        PainducerPackets.clientReceiver = PainducerClient::paid;
    }

    private static void paid(PainducerPackets.Payment payment) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;
        // hurtTo sets the health and, when it fell, flashes and shakes the view like a hit.
        player.hurtTo(payment.health());
        mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_HURT,
                SoundSource.PLAYERS, 1.0f, 1.0f, false);
    }
}
