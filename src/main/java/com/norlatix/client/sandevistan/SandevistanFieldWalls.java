/*
 * Draws translucent walls around the area covered by every active time field. For each field it
 * takes the owner's interpolated position when that player is loaded, or else the field's stored
 * coordinates, and builds a square footprint of side twice the radius. The footprints are merged
 * so only the outer edges of their union remain. Each edge is then drawn as a camera-relative
 * vertical quad from the world's minimum to maximum build height, with an alpha that pulses over
 * game time.
 */
package com.norlatix.client.sandevistan;

import com.norlatix.sandevistan.TimeField;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

final class SandevistanFieldWalls {
    static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        RenderType type = RenderType.debugQuads();

        VertexConsumer quads = buffers.getBuffer(type);
        Matrix4f matrix = event.getPoseStack().last().pose();
        Vec3 camera = event.getCamera().getPosition();
        List<FieldShell> shells = new ArrayList<>();

        for (TimeField f : SandevistanClient.fieldViews()) {
            Player owner = mc.level.getPlayerByUUID(f.owner());
            // Following the owner with the partial tick keeps the wall moving smoothly between
            // ticks; the stored coordinates are used only when the owner's UUID resolves to no
            // player in this level.
            Vec3 center = owner == null
                    ? new Vec3(f.x(), f.y(), f.z())
                    : owner.getPosition(event.getPartialTick().getGameTimeDeltaPartialTick(false));
            // The footprint is an axis-aligned square, not a circle: a field at x=10, z=-5 with
            // radius 3 spans x 7..13 and z -8..-2.
            shells.add(new FieldShell(center.x - f.radius(), center.x + f.radius(), center.z - f.radius(), center.z + f.radius()));
        }

        float pulse = (float) (mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false));
        // The sine term keeps the factor between 0.54 and 0.90, so alpha swings between about 62
        // and 104 out of 255.
        int alpha = Math.round(115 * (0.72f + 0.18f * (float) Math.sin(pulse * 0.18)));
        for (FieldBoundary edge : unionBoundary(shells))
            drawWall(matrix, quads, edge.x1(), edge.z1(), edge.x2(), edge.z2(),
                    mc.level.getMinBuildHeight(), mc.level.getMaxBuildHeight(), camera, alpha);

        // Ending the batch for this render type flushes the quads inside this render stage, so
        // they do not wait for a later flush.
        buffers.endBatch(type);
    }

    private record FieldShell(double minX, double maxX, double minZ, double maxZ) {}
    private record FieldBoundary(double x1, double z1, double x2, double z2) {}

    // Merges the field footprints on a grid and returns only the outer edges of their union.
    private static List<FieldBoundary> unionBoundary(List<FieldShell> shells) {
        // With no fields there are no grid lines, and the cell array below could not be sized.
        if (shells.isEmpty())
            return List.of();

        // Every footprint edge becomes a grid line, so any union of footprints is made of whole
        // cells between neighbouring lines.
        List<Double> xLines = new ArrayList<>(shells.size() * 2);
        List<Double> zLines = new ArrayList<>(shells.size() * 2);
        for (FieldShell shell : shells) {
            xLines.add(shell.minX());
            xLines.add(shell.maxX());
            zLines.add(shell.minZ());
            zLines.add(shell.maxZ());
        }

        xLines = xLines.stream().distinct().sorted().toList();
        zLines = zLines.stream().distinct().sorted().toList();
        // Each cell lies between two consecutive distinct lines on each axis, giving one fewer
        // cell than lines per axis.
        boolean[][] filled = new boolean[xLines.size() - 1][zLines.size() - 1];
        for (FieldShell shell : shells) {
            // Each bound was added to the lists above, so the searches return exact indices and
            // never negative insertion points.
            int xStart = Collections.binarySearch(xLines, shell.minX());
            int xEnd = Collections.binarySearch(xLines, shell.maxX());
            int zStart = Collections.binarySearch(zLines, shell.minZ());
            int zEnd = Collections.binarySearch(zLines, shell.maxZ());
            for (int x = xStart; x < xEnd; x++)
                for (int z = zStart; z < zEnd; z++)
                    filled[x][z] = true;
        }

        // A filled cell contributes a side only where the cell beyond it is empty or off the grid.
        // For squares x 0..4 and x 2..6, both over z 0..4, the lines are x 0,2,4,6 and z 0,4, and
        // all three cells are filled. That gives one wall at x=0, one at x=6, and three collinear
        // segments on each z side, because segments are not merged.
        List<FieldBoundary> boundary = new ArrayList<>();
        for (int x = 0; x < filled.length; x++) {
            for (int z = 0; z < filled[x].length; z++) {
                if (!filled[x][z])
                    continue;

                double minX = xLines.get(x);
                double maxX = xLines.get(x + 1);
                double minZ = zLines.get(z);
                double maxZ = zLines.get(z + 1);
                if (x == 0 || !filled[x - 1][z])
                    boundary.add(new FieldBoundary(minX, maxZ, minX, minZ));
                if (x == filled.length - 1 || !filled[x + 1][z])
                    boundary.add(new FieldBoundary(maxX, minZ, maxX, maxZ));
                if (z == 0 || !filled[x][z - 1])
                    boundary.add(new FieldBoundary(minX, minZ, maxX, minZ));
                if (z == filled[x].length - 1 || !filled[x][z + 1])
                    boundary.add(new FieldBoundary(maxX, maxZ, minX, maxZ));
            }
        }
        return boundary;
    }

    private static void drawWall(Matrix4f matrix, VertexConsumer quads, double x1, double z1, double x2, double z2,
                                 double minY, double maxY, Vec3 camera, int alpha) {
        // Vertices are offset from the camera in double precision before the cast to float, which
        // keeps precision at large world coordinates.
        float fx = (float) (x1 - camera.x), fz = (float) (z1 - camera.z);
        float tx = (float) (x2 - camera.x), tz = (float) (z2 - camera.z);
        float bottom = (float) (minY - camera.y), top = (float) (maxY - camera.y);
        // The bottom vertices get a darker teal and the top vertices a paler one, so the colour
        // grades upward along the wall.
        quads.addVertex(matrix, fx, bottom, fz).setColor(45, 232, 190, alpha);
        quads.addVertex(matrix, tx, bottom, tz).setColor(45, 232, 190, alpha);
        quads.addVertex(matrix, tx, top, tz).setColor(150, 250, 220, alpha);
        quads.addVertex(matrix, fx, top, fz).setColor(150, 250, 220, alpha);
    }
}
