package com.norlatix.client.netrunning;

import com.norlatix.netrunning.NetrunningPackets;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The netrunning client: takes the server's status, pings, veils and Breach packets, and
 * joins the scanner, scan mode, Take Control and the hack effects to the game.
 */
public final class NetrunningClient {
    /** The last status report on the scanned target or device; empty until one arrives. */
    public static CompoundTag status = new CompoundTag();
    private static int statusAge;
    /** Entity id to the ticks left of a Memory Wipe that hides it from this player. */
    private static final Map<Integer, Integer> VEILS = new HashMap<>();

    public static void register() {
        NetrunningPackets.clientReceiver = data -> {
            status = data;
            statusAge = 0;
        };
        NetrunningPackets.markerReceiver = PingMarkers::add;
        NetrunningPackets.veilReceiver = veil -> VEILS.put(veil.entity(), veil.ticks());
        NetrunningPackets.breachReceiver = puzzle -> Minecraft.getInstance().setScreen(new BreachScreen(puzzle));
        NetrunningPackets.breachStateReceiver = state -> {
            if (Minecraft.getInstance().screen instanceof BreachScreen breach) breach.update(state);
        };
        Scanner.register();
        ScanMode.register();
        TakeControlClient.register();
        HackFxClient.register();
        NeoForge.EVENT_BUS.addListener(NetrunningClient::tick);
        NeoForge.EVENT_BUS.addListener(PingMarkers::project);
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> {
            PingMarkers.render(event.getGuiGraphics());
            ScannerHud.render(event.getGuiGraphics(), event.getPartialTick());
        });
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            Scanner.close();
            status = new CompoundTag();
            statusAge = 0;
            VEILS.clear();
            PingMarkers.clear();
        });
    }

    /** Ticks since the last status report. */
    public static int statusAge() {
        return statusAge;
    }

    /** Entities netrunning reveals to scan vision: the netrunners pinging this player. */
    public static boolean highlighted(Entity entity) {
        return PingMarkers.marks(entity);
    }

    /** Whether a Memory Wipe hides the entity from this player. */
    public static boolean veiled(Entity entity) {
        return VEILS.getOrDefault(entity.getId(), 0) > 0;
    }

    private static void tick(ClientTickEvent.Post event) {
        ScannerHud.tick();
        if (Minecraft.getInstance().isPaused()) return;
        statusAge++;
        VEILS.replaceAll((entity, ticks) -> ticks - 1);
        VEILS.values().removeIf(ticks -> ticks <= 0);
        PingMarkers.tick();
    }
}
