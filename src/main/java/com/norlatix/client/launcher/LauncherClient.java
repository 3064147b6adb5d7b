/*
 * Wires up the launcher's client side: the renderer's reload listener goes on the mod bus, the
 * animation layer factories are registered, and a post-tick listener on the game bus advances
 * every loaded player's launcher animation.
 */
package com.norlatix.client.launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Registers the projectile launcher's client half. */
public final class LauncherClient {

    public static void register(final IEventBus modBus) {
        modBus.addListener(LauncherRenderer::reload);
        LauncherAnimation.register();
        NeoForge.EVENT_BUS.addListener(LauncherClient::tick);
    }

    private static void tick(final ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        // With no world loaded or while paused, no player is updated, so the clip countdowns stand
        // still.
        if (mc.level == null || mc.isPaused()) return;
        for (final AbstractClientPlayer player : mc.level.players()) LauncherAnimation.update(player);
    }
}
