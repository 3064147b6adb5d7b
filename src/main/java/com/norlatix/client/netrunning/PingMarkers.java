package com.norlatix.client.netrunning;

import com.norlatix.netrunning.NetrunningPackets;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Pings a Bait quickhack put on the local player: where the netrunner stood, following them
 * while they are in view range, until the hack runs out. Each ping is projected to the screen
 * after the level is drawn and marked in the HUD pass.
 */
public final class PingMarkers {
    private static final int COLOR = 0xFFEE2A2E;
    /** Ticks over which a ping fades before it ends. */
    private static final int FADE = 20;
    private static final double LIFT = 0.5;

    /** A projected point, in GUI pixels; {@code depth} is its distance along the view. */
    public record ScreenPos(float x, float y, float depth, boolean behindCamera) {
    }

    private static final class Ping {
        final Vec3 at;
        final int entity;
        int ticks;

        Ping(Vec3 at, int entity, int ticks) {
            this.at = at;
            this.entity = entity;
            this.ticks = ticks;
        }
    }

    private record Shown(ScreenPos screen, double distance, int ticks) {
    }

    private static final Map<UUID, Ping> PINGS = new HashMap<>();
    private static final List<Shown> SHOWN = new ArrayList<>();

    /** Projects a world point through the level's matrices to GUI coordinates. */
    public static ScreenPos worldToScreen(Vec3 world, Matrix4f modelView, Matrix4f projection, Vec3 camera) {
        Vector4f clip = new Vector4f((float) (world.x - camera.x), (float) (world.y - camera.y),
                (float) (world.z - camera.z), 1);
        modelView.transform(clip);
        projection.transform(clip);
        float w = Math.max(Math.abs(clip.w), 1e-4f);
        Window window = Minecraft.getInstance().getWindow();
        return new ScreenPos((clip.x / w + 1) / 2 * window.getGuiScaledWidth(),
                (1 - clip.y / w) / 2 * window.getGuiScaledHeight(), clip.w, clip.w <= 0);
    }

    /** A new ping; a second one from the same netrunner replaces the first. */
    static void add(NetrunningPackets.Marker marker) {
        PINGS.put(marker.key(), new Ping(new Vec3(marker.x(), marker.y(), marker.z()), marker.entity(), marker.ticks()));
    }

    /** Whether a live ping follows this entity. */
    static boolean marks(Entity entity) {
        for (Ping ping : PINGS.values()) if (ping.entity == entity.getId()) return true;
        return false;
    }

    static void tick() {
        PINGS.values().removeIf(ping -> --ping.ticks <= 0);
    }

    static void clear() {
        PINGS.clear();
        SHOWN.clear();
    }

    static void project(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        SHOWN.clear();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        for (Ping ping : PINGS.values()) {
            Entity entity = mc.level.getEntity(ping.entity);
            Vec3 at = entity == null ? ping.at
                    : entity.getPosition(partialTick).add(0, entity.getBbHeight() + LIFT, 0);
            SHOWN.add(new Shown(worldToScreen(at, event.getModelViewMatrix(), event.getProjectionMatrix(), camera),
                    at.distanceTo(camera), ping.ticks));
        }
    }

    /** A diamond over each ping in view with its distance beneath, fading out at the end. */
    static void render(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) return;
        for (Shown shown : SHOWN) {
            ScreenPos at = shown.screen();
            if (at.behindCamera()) continue;
            int alpha = Math.round(255 * Mth.clamp(shown.ticks() / (float) FADE, 0, 1));
            int color = alpha << 24 | COLOR & 0xFFFFFF;
            int x = Math.round(at.x()), y = Math.round(at.y());
            for (int row = -3; row <= 3; row++) {
                int half = 3 - Math.abs(row);
                g.fill(x - half, y + row, x + half + 1, y + row + 1, color);
            }
            String distance = String.format(Locale.ROOT, "%.0f m", shown.distance());
            g.drawString(mc.font, distance, x - mc.font.width(distance) / 2, y + 6, Math.max(alpha, 4) << 24 | 0xFFFFFF);
        }
    }
}
