package com.norlatix.client.monowire;

import com.norlatix.client.sandevistan.AfterimageRenderContext;
import com.norlatix.cyberware.PlayerData;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The launched wire, drawn as ribbons: one quad per segment, in three nested
 * layers (outer, halo, core) of shrinking width.
 */
public final class MonowireCableRenderer extends RenderType {

    public static final int WIRE = 0xFF4520;
    /** Uses the lightning render state: lightning transparency, no culling, colour writes only. */
    public static final RenderType TYPE = create(
            "norlatix_monowire",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            false,
            CompositeState.builder()
                    .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    private MonowireCableRenderer() {
        // Exists only so this class can extend RenderType and reach its protected render states.
        // It is private and never called here.
        super("unused", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, false, () -> {}, () -> {});
    }

    /** The player's chosen wire colour, or -1 for the default palette. */
    public static int color(Player player) {
        Integer custom = player.getData(PlayerData.IMPLANT_COLORS).get("monowire", "wire");
        // Any stored value is used as a 0xRRGGBB colour.
        return custom == null ? -1 : custom;
    }

    public static void curve(PoseStack.Pose pose, VertexConsumer buffer, Vec3[] points, Vec3 gaze) {
        curve(pose, buffer, points, gaze, 0, points.length - 1, -1);
    }

    /**
     * Draws segments {@code [from, to)} as ribbons turned toward the camera at
     * {@code gaze}, so the wire is never seen edge-on.
     */
    public static void curve(PoseStack.Pose pose, VertexConsumer buffer, Vec3[] points,
                             Vec3 gaze, int from, int to, int rgb) {
        Vec3[] sides = new Vec3[points.length];
        for (int i = 0; i < points.length; i++) {
            // Central difference, clamped at the ends: point 0 uses points[1] minus points[0].
            // Duplicate points give a zero tangent.
            Vec3 tangent = points[Math.min(i + 1, points.length - 1)].subtract(points[Math.max(i - 1, 0)]).normalize();
            Vec3 side = tangent.cross(gaze.subtract(points[i])).normalize();
            // Degenerate at the instant the eye and the line agree; inherit rather than flash
            if (side.lengthSqr() < 0.5D) {
                side = i > 0 ? sides[i - 1] : new Vec3(1.0D, 0.0D, 0.0D);
            }
            // But hold a consistent hand as the eye crosses, or the strip visibly rolls there
            if (i > 0 && side.dot(sides[i - 1]) < 0.0D) {
                side = side.scale(-1.0D);
            }
            sides[i] = side;
        }
        layers(pose, buffer, points, sides, gaze, from, to, 1.0D, rgb);
    }

    /** Draws the line flat in its own XY plane, for use without a camera. */
    public static void flat(PoseStack.Pose pose, VertexConsumer buffer, Vec3[] points, double width, int rgb) {
        Vec3[] sides = new Vec3[points.length];
        for (int i = 0; i < points.length; i++) {
            Vec3 side = points[Math.min(i + 1, points.length - 1)].subtract(points[Math.max(i - 1, 0)])
                    .cross(new Vec3(0.0D, 0.0D, 1.0D)).normalize();
            // With no camera, the side lies in the XY plane. Zero-length steps inherit the
            // previous side as in curve.
            sides[i] = side.lengthSqr() < 0.5D ? i > 0 ? sides[i - 1] : new Vec3(1.0D, 0.0D, 0.0D) : side;
        }
        layers(pose, buffer, points, sides, Vec3.ZERO, 0, points.length - 1, width, rgb);
    }

    private static void layers(PoseStack.Pose pose, VertexConsumer buffer, Vec3[] points, Vec3[] sides, Vec3 gaze,
                               int from, int to, double width, int rgb) {
        int[] colour = colors(rgb);
        // Half-widths: the ribbons span 0.022, 0.0096 and 0.0044 blocks at width 1.
        ribbon(pose, buffer, points, sides, gaze, from, to, 0.0110D * width, colour[0]);
        ribbon(pose, buffer, points, sides, gaze, from, to, 0.0048D * width, colour[1]);
        ribbon(pose, buffer, points, sides, gaze, from, to, 0.0022D * width, colour[2]);
    }

    /** Outer, halo and core colours; {@code rgb < 0} gives the default palette. */
    private static int[] colors(int rgb) {
        if (rgb < 0) {
            // Alphas rise from outer to core: 0x30, 0xB0 and opaque.
            return new int[] { 0x30FF2410, 0xB0FF4520, 0xFFFFCA83 };
        }
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        return new int[] {
            0x30000000 | rgb,
            0xB0000000 | rgb,
            0xFF000000 | (r + 255) / 2 << 16 | (g + 255) / 2 << 8 | (b + 255) / 2 };
    }

    /** A camera-facing dot in three nested quads, nudged slightly toward the camera. */
    public static void dot(PoseStack.Pose pose, VertexConsumer buffer, Vec3 world, Vec3 gaze, int rgb) {
        Vec3 facing = gaze.subtract(world).normalize();
        // Moved 0.006 toward the camera so the dot sits in front of the wire it marks.
        world = world.add(facing.scale(0.006D));
        // The helper axis switches to X when facing is nearly vertical, which keeps the cross
        // product from vanishing.
        Vec3 across = facing.cross(Math.abs(facing.y) > 0.9D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D)).normalize();
        Vec3 up = across.cross(facing);
        int[] color = colors(rgb);
        // Adds 0x10 to the alpha byte: 0x30 becomes 0x40 and 0xB0 becomes 0xC0. The opaque core is
        // left alone, since adding there would carry out of the top byte.
        quad(pose, buffer, world.subtract(gaze), across, up, 0.0120D, color[0] + 0x10000000);
        quad(pose, buffer, world.subtract(gaze), across, up, 0.0055D, color[1] + 0x10000000);
        quad(pose, buffer, world.subtract(gaze), across, up, 0.0028D, color[2]);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer buffer, Vec3 center, Vec3 across,
                             Vec3 up, double radius, int color) {
        vertex(pose, buffer, center.add(across.scale(-radius)).add(up.scale(-radius)), color);
        vertex(pose, buffer, center.add(across.scale(radius)).add(up.scale(-radius)), color);
        vertex(pose, buffer, center.add(across.scale(radius)).add(up.scale(radius)), color);
        vertex(pose, buffer, center.add(across.scale(-radius)).add(up.scale(radius)), color);
    }

    private static void ribbon(PoseStack.Pose pose, VertexConsumer buffer, Vec3[] points, Vec3[] sides, Vec3 gaze,
                               int from, int to, double radius, int color) {
        // Segment i joins points i and i+1, clamped to the array, so fewer than two points draw
        // nothing.
        for (int i = Math.max(0, from); i < Math.min(to, points.length - 1); i++) {
            // Vertices are placed relative to gaze, which these callers treat as the render
            // origin.
            vertex(pose, buffer, points[i].subtract(gaze).add(sides[i].scale(radius)), color);
            vertex(pose, buffer, points[i + 1].subtract(gaze).add(sides[i + 1].scale(radius)), color);
            vertex(pose, buffer, points[i + 1].subtract(gaze).subtract(sides[i + 1].scale(radius)), color);
            vertex(pose, buffer, points[i].subtract(gaze).subtract(sides[i].scale(radius)), color);
        }
    }

    /** Emits one vertex, tinted by the afterimage being rendered unless it keeps its own palette. */
    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, Vec3 offset, int color) {
        AfterimageRenderContext.State tint = AfterimageRenderContext.current();
        if (tint != null && !tint.palette()) {
            // Each channel is scaled by the tint and truncated to an int.
            int a = (int) ((color >>> 24 & 0xFF) * tint.alpha());
            int r = (int) ((color >>> 16 & 0xFF) * tint.red());
            int g = (int) ((color >>> 8 & 0xFF) * tint.green());
            int b = (int) ((color & 0xFF) * tint.blue());
            color = a << 24 | r << 16 | g << 8 | b;
        }
        buffer.addVertex(pose.pose(), (float) offset.x, (float) offset.y, (float) offset.z).setColor(color);
    }
}
