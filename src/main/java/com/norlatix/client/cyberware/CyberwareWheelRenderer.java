/*
 * Draws a radial selection wheel and its pointer in GUI space. The radius and angle helpers turn a
 * wedge count into ring sizes and per-wedge angle ranges, and selectedIndex reverses that mapping
 * from a cursor position. Both drawWedge and drawPointer flush pending GUI draws, switch to
 * blended position-color rendering with culling and depth testing off, build immediate geometry
 * through the shared primitive helpers, and then turn culling and depth back on. Each helper
 * begins its own Tesselator buffer and draws it at once, so shapes are painted in call order.
 * Angles are in degrees with y growing downward, so -90 points straight up.
 */
package com.norlatix.client.cyberware;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public final class CyberwareWheelRenderer {
	/**
	 * Colors are packed ARGB with alpha in the top byte, which is how every helper unpacks them.
	 */
	private static final int TILE_FILL = 0xd51a2023;
	private static final int SELECTED_FILL = 0xe12a3236;
	private static final int TILE_EDGE = 0xb86f797b;
	private static final int SELECTED_EDGE = 0xfff8fbfa;
	/**
	 * Trimmed from each side of a wedge, so neighbouring tiles are 6 degrees apart.
	 */
	private static final double GAP_DEGREES = 3.0;
	/**
	 * A selected tile, its label and its icon move outward by this distance along the wedge's
	 * mid-angle.
	 */
	private static final double SELECTED_OFFSET = 6.0;
	/**
	 * At or below this distance from the centre, the pointer is drawn as a ring and dot instead of
	 * an arrow.
	 */
	private static final double POINTER_DEAD_ZONE = 12.0;
	private static final int POINTER_COLOR = 0xfff4d778;
	private static final int POINTER_INNER = 0xe8181d1f;
	/**
	 * Segments per arc; each strip gets ARC_STEPS + 1 outer/inner vertex pairs.
	 */
	private static final int ARC_STEPS = 32;

	private CyberwareWheelRenderer() {}

	/**
	 * The count is raised to at least 3, so small wheels keep a minimum size; count 4 gives 24 and
	 * count 5 gives 27.
	 */
	public static double innerRadius(final int count) {
		return 12.0 + Math.max(3, count) * 3.0;
	}

	/**
	 * Uses the same clamp as innerRadius; count 4 gives 87, so that ring is 63 units thick.
	 */
	public static double outerRadius(final int count) {
		return 51.0 + Math.max(3, count) * 9.0;
	}

	/**
	 * Wedge 0 is centred on -90 (up), and later wedges follow clockwise on screen; with count 4,
	 * wedge 0 spans -135..-45 and wedge 1 spans -45..45 (right). The count must be non-zero.
	 */
	public static double wedgeStartAngle(final int index, final int count) {
		return -90.0 - (180.0 / count) + index * (360.0 / count);
	}

	public static double wedgeEndAngle(final int index, final int count) {
		return wedgeStartAngle(index, count) + 360.0 / count;
	}

	/**
	 * Reverses wedgeStartAngle. atan2 gives -180..180, and adding 90 plus half a wedge moves wedge
	 * 0's start to 0, while +360 keeps the value positive before the modulo. With count 4 and the
	 * cursor to the right: (0+90+45+360)%360 = 135, and 135/90 gives index 1. Math.min keeps float
	 * rounding near 360 from yielding count.
	 */
	public static int selectedIndex(final double localX, final double localY, final double cx, final double cy, final int count) {
		final double degrees = Math.toDegrees(Math.atan2(localY - cy, localX - cx));
		final double normalized = (degrees + 90.0 + 180.0 / count + 360.0) % 360.0;
		return Math.min(count - 1, (int) (normalized / (360.0 / count)));
	}

	public static void drawWedge(final GuiGraphics g,
			final Font font,
			final int cx,
			final int cy,
			final double start,
			final double end,
			final int count,
			final boolean selected,
			final Component title,
			final Component subtitle) {
		// Draws any batched GUI content now, so it stays underneath the immediate geometry below.
		g.flush();
		final double inner = innerRadius(count);
		final double outer = outerRadius(count);
		final double mid = (start + end) * 0.5;
		final double radians = Math.toRadians(mid);
		// The whole tile, including its text, is shifted by moving the centre it is drawn from.
		final double offset = selected ? SELECTED_OFFSET : 0;
		final float ocx = (float) (cx + Math.cos(radians) * offset);
		final float ocy = (float) (cy + Math.sin(radians) * offset);
		final double tileStart = start + GAP_DEGREES;
		final double tileEnd = end - GAP_DEGREES;
		final int edge = selected ? SELECTED_EDGE : TILE_EDGE;
		// A selected tile gets 2.2-unit borders instead of 1-unit ones.
		final float radialEdgeWidth = selected ? 2.2F : 1.0F;
		final Matrix4f matrix = g.pose().last().pose();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShader(GameRenderer::getPositionColorShader);
		RenderSystem.disableCull();
		RenderSystem.disableDepthTest();
		// Fill goes first; the outer rim, inner rim and two side edges are painted over it in the
		// edge colour.
		drawArcStrip(matrix, ocx, ocy, inner, outer, tileStart, tileEnd, selected ? SELECTED_FILL : TILE_FILL);
		drawArcStrip(matrix, ocx, ocy, outer - radialEdgeWidth, outer, tileStart, tileEnd, edge);
		drawArcStrip(matrix, ocx, ocy, inner, inner + radialEdgeWidth, tileStart, tileEnd, edge);
		drawRadialEdge(matrix, ocx, ocy, inner, outer, tileStart, radialEdgeWidth, edge);
		drawRadialEdge(matrix, ocx, ocy, inner, outer, tileEnd, radialEdgeWidth, edge);
		// Restores the state turned off above before text is drawn through GuiGraphics.
		RenderSystem.enableCull();
		RenderSystem.enableDepthTest();
		final double radius = (inner + outer) * 0.5;
		final int x = (int) Math.round(ocx + Math.cos(radians) * radius);
		final int y = (int) Math.round(ocy + Math.sin(radians) * radius);
		// Text width is limited by the ring thickness and by the chord across the trimmed tile at
		// the label radius (2·r·sin(half span)), each less 4. With count 4: radius 55.5, span 84
		// gives chord ≈74.3, so the width is min(59, 70.3) = 59.
		final int width = (int) Math.min(outer - inner - 4.0, (2.0 * radius * Math.sin(Math.toRadians((tileEnd - tileStart) * 0.5))) - 4.0);
		drawContent(g, font, x, y, width, selected, title, subtitle);
	}

	/**
	 * The mouse and centre must share the radius units; the shape is chosen from the cursor's
	 * distance to the centre.
	 */
	public static void drawPointer(final GuiGraphics g,
			final int cx,
			final int cy,
			final int mouseX,
			final int mouseY,
			final int count) {
		g.flush();
		final double dx = mouseX - cx;
		final double dy = mouseY - cy;
		final double distance = Math.sqrt(dx * dx + dy * dy);
		final Matrix4f matrix = g.pose().last().pose();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShader(GameRenderer::getPositionColorShader);
		RenderSystem.disableCull();
		RenderSystem.disableDepthTest();
		// In the dead zone there is no direction to point, so a ring (5.2–7.8) and a dot are
		// drawn. The early return must restore state itself.
		if (distance <= POINTER_DEAD_ZONE) {
			drawArcStrip(matrix, cx, cy, 5.2, 7.8, 0, 360, POINTER_COLOR);
			drawArcStrip(matrix, cx, cy, 0, 3.2, 0, 360, POINTER_COLOR);
			RenderSystem.enableCull();
			RenderSystem.enableDepthTest();
			return;
		}
		// A unit direction; distance is above 12 here, so the division is defined.
		final double nx = dx / distance;
		final double ny = dy / distance;
		final double midpoint = (innerRadius(count) + outerRadius(count)) * 0.5;
		// The tip follows the cursor but is held between 18 and the ring's mid-radius. With count
		// 4 (mid 55.5), a cursor at 30 gives 30, at 100 gives 55.5, and at 14 gives 18.
		final double tip = Math.min(midpoint, Math.max(18.0, distance));
		final double base = tip - 10.0;
		final double stemStart = 4.0;
		final double stemEnd = Math.max(stemStart, base - 1.0);
		drawLine(matrix, (float) (cx + nx * stemStart), (float) (cy + ny * stemStart),
				(float) (cx + nx * stemEnd), (float) (cy + ny * stemEnd), 1.5F, POINTER_COLOR);
		// A small hub dot at the centre, drawn over the stem's start.
		drawArcStrip(matrix, cx, cy, 0, 2.3, 0, 360, POINTER_COLOR);
		// The direction rotated by 90 degrees, used to spread the arrowhead's base.
		final double px = -ny;
		final double py = nx;
		final float tipX = (float) (cx + nx * tip);
		final float tipY = (float) (cy + ny * tip);
		// The base corners sit 5.2 to either side, so the head is 10 deep and 10.4 wide.
		final float leftX = (float) (cx + nx * base + px * 5.2);
		final float leftY = (float) (cy + ny * base + py * 5.2);
		final float rightX = (float) (cx + nx * base - px * 5.2);
		final float rightY = (float) (cy + ny * base - py * 5.2);
		drawTriangle(matrix, tipX, tipY, leftX, leftY, rightX, rightY, POINTER_COLOR);
		// A smaller dark triangle inset by 2.2 along the axis leaves the outer triangle showing as
		// an outline.
		final double innerTip = tip - 2.2;
		final double innerBase = base + 2.2;
		drawTriangle(matrix, (float) (cx + nx * innerTip), (float) (cy + ny * innerTip),
				(float) (cx + nx * innerBase + px * 2.4), (float) (cy + ny * innerBase + py * 2.4),
				(float) (cx + nx * innerBase - px * 2.4), (float) (cy + ny * innerBase - py * 2.4),
				POINTER_INNER);
		RenderSystem.enableCull();
		RenderSystem.enableDepthTest();
	}

	/**
	 * Centres text at (x, y). The title is raised 9 when a subtitle follows, or 4 to centre it
	 * alone. The subtitle is wrapped to width, with lines starting at y + 3.
	 */
	private static void drawContent(final GuiGraphics g,
			final Font font,
			final int x,
			final int y,
			final int width,
			final boolean selected,
			final Component title,
			final Component subtitle) {
		final int titleColor = selected ? 0xffffffff : 0xffd5d9d7;
		g.pose().pushPose();
		// Moves the text forward 125 in z for this push/pop only, so it sorts ahead of content at
		// lower depth.
		g.pose().translate(0, 0, 125);
		g.drawCenteredString(font, title, x, subtitle == null ? y - 4 : y - 9, titleColor);
		if (subtitle != null) {
			int textY = y + 3;
			for (final FormattedCharSequence line : font.split(subtitle, width)) {
				g.drawCenteredString(font, line, x, textY, selected ? 0xffffffff : 0xff9fa8a6);
				textY += font.lineHeight;
			}
		}
		g.pose().popPose();
	}

	/**
	 * Draws a ring segment as a triangle strip of alternating outer and inner points. An inner
	 * radius of 0 collapses the inner points onto the centre, giving a filled pie or disc.
	 */
	private static void drawArcStrip(final Matrix4f matrix,
			final float cx,
			final float cy,
			final double inner,
			final double outer,
			final double start,
			final double end,
			final int color) {
		final Tesselator tesselator = Tesselator.getInstance();
		final float red = (color >> 16 & 0xff) / 255.0F;
		final float green = (color >> 8 & 0xff) / 255.0F;
		final float blue = (color & 0xff) / 255.0F;
		// The unsigned shift keeps the alpha byte from sign-extending; 0xff… gives 1.0.
		final float alpha = (color >>> 24) / 255.0F;
		final BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
		for (int i = 0; i <= ARC_STEPS; i++) {
			final double radians = Math.toRadians(start + (end - start) * i / ARC_STEPS);
			final float cosine = (float) Math.cos(radians);
			final float sine = (float) Math.sin(radians);
			buffer.addVertex(matrix, cx + cosine * (float) outer, cy + sine * (float) outer, 0)
					.setColor(red, green, blue, alpha);
			buffer.addVertex(matrix, cx + cosine * (float) inner, cy + sine * (float) inner, 0)
					.setColor(red, green, blue, alpha);
		}
		// The loop always adds 2·(ARC_STEPS+1) = 66 vertices, so buildOrThrow has data.
		BufferUploader.drawWithShader(buffer.buildOrThrow());
	}

	/**
	 * Draws a thin rectangle along the ray at the given angle, from inner to outer, centred on the
	 * ray with half the width to each side.
	 */
	private static void drawRadialEdge(final Matrix4f matrix,
			final float cx,
			final float cy,
			final double inner,
			final double outer,
			final double degrees,
			final float width,
			final int color) {
		final double radians = Math.toRadians(degrees);
		final float directionX = (float) Math.cos(radians);
		final float directionY = (float) Math.sin(radians);
		final float perpendicularX = -directionY * width * 0.5F;
		final float perpendicularY = directionX * width * 0.5F;
		final float x1 = cx + directionX * (float) inner;
		final float y1 = cy + directionY * (float) inner;
		final float x2 = cx + directionX * (float) outer;
		final float y2 = cy + directionY * (float) outer;
		final float red = (color >> 16 & 0xff) / 255.0F;
		final float green = (color >> 8 & 0xff) / 255.0F;
		final float blue = (color & 0xff) / 255.0F;
		final float alpha = (color >>> 24) / 255.0F;
		final Tesselator tesselator = Tesselator.getInstance();
		final BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		// The corners go around the rectangle in order, so QUADS forms a single quad.
		buffer.addVertex(matrix, x1 - perpendicularX, y1 - perpendicularY, 0).setColor(red, green, blue, alpha);
		buffer.addVertex(matrix, x2 - perpendicularX, y2 - perpendicularY, 0).setColor(red, green, blue, alpha);
		buffer.addVertex(matrix, x2 + perpendicularX, y2 + perpendicularY, 0).setColor(red, green, blue, alpha);
		buffer.addVertex(matrix, x1 + perpendicularX, y1 + perpendicularY, 0).setColor(red, green, blue, alpha);
		BufferUploader.drawWithShader(buffer.buildOrThrow());
	}

	/**
	 * Draws a segment as a quad of the given width, offset half the width to each side of the
	 * line.
	 */
	private static void drawLine(final Matrix4f matrix,
			final float x1,
			final float y1,
			final float x2,
			final float y2,
			final float width,
			final int color) {
		final float dx = x2 - x1;
		final float dy = y2 - y1;
		final float length = (float) Math.sqrt(dx * dx + dy * dy);
		// A zero-length segment has no direction and would divide by zero below, so nothing is
		// drawn.
		if (length < 0.001F) {
			return;
		}
		final float px = -dy / length * width * 0.5F;
		final float py = dx / length * width * 0.5F;
		drawQuad(matrix, x1 - px, y1 - py, x2 - px, y2 - py, x2 + px, y2 + py, x1 + px, y1 + py, color);
	}

	/**
	 * Fills one quad; the corners must be given in order around its edge.
	 */
	private static void drawQuad(final Matrix4f matrix,
			final float x1,
			final float y1,
			final float x2,
			final float y2,
			final float x3,
			final float y3,
			final float x4,
			final float y4,
			final int color) {
		final float red = (color >> 16 & 0xff) / 255.0F;
		final float green = (color >> 8 & 0xff) / 255.0F;
		final float blue = (color & 0xff) / 255.0F;
		final float alpha = (color >>> 24) / 255.0F;
		final Tesselator tesselator = Tesselator.getInstance();
		final BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		buffer.addVertex(matrix, x1, y1, 0).setColor(red, green, blue, alpha);
		buffer.addVertex(matrix, x2, y2, 0).setColor(red, green, blue, alpha);
		buffer.addVertex(matrix, x3, y3, 0).setColor(red, green, blue, alpha);
		buffer.addVertex(matrix, x4, y4, 0).setColor(red, green, blue, alpha);
		BufferUploader.drawWithShader(buffer.buildOrThrow());
	}

	private static void drawTriangle(final Matrix4f matrix,
			final float x1,
			final float y1,
			final float x2,
			final float y2,
			final float x3,
			final float y3,
			final int color) {
		final float red = (color >> 16 & 0xff) / 255.0F;
		final float green = (color >> 8 & 0xff) / 255.0F;
		final float blue = (color & 0xff) / 255.0F;
		final float alpha = (color >>> 24) / 255.0F;
		final Tesselator tesselator = Tesselator.getInstance();
		final BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
		buffer.addVertex(matrix, x1, y1, 0).setColor(red, green, blue, alpha);
		buffer.addVertex(matrix, x2, y2, 0).setColor(red, green, blue, alpha);
		buffer.addVertex(matrix, x3, y3, 0).setColor(red, green, blue, alpha);
		BufferUploader.drawWithShader(buffer.buildOrThrow());
	}
}
