package com.norlatix.client.cyberware;

import com.norlatix.cyberware.EyeLayout;
import com.norlatix.cyberware.ImplantPackets;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The eye layout editor: a 72×72 view of the player's face and hat, split into a 9 px
 * grid, with both eyes ringed where they sit (the selected one brighter and thicker).
 * Buttons pick the eye and its size, and two sliders set the overlay offset. Every
 * finished edit sends the whole layout to the server.
 */
final class EyeEditor {

	private static final int CELL = 9;
	/**
	 * GRID is the face's side in pixels, with CELL pixels for each face cell.
	 */
	private static final int GRID = CELL * EyeLayout.FACE;
	private static final int BUTTONS = GRID + 8;
	private static final int BUTTON_GAP = 6;
	private static final int SLIDER_X = 14;
	private static final int SLIDER_W = 112;
	/**
	 * Eye sizes in cells, width then height. They back buttons 2 to 5 as index k - 2, after the
	 * two eye buttons 0 and 1.
	 */
	private static final int[][] SIZES = { { 1, 1 }, { 2, 1 }, { 1, 2 }, { 2, 2 } };

	/** The selected eye's ring. */
	private static final int EYE_CHOSEN = 0xFFFFEEDD;
	/** The other eye's ring. */
	private static final int EYE_OTHER = 0xFF9C8FE0;
	private static final int EYE_SHADOW = 0xC0000000;
	/**
	 * The share of the remaining gap each ring closes per drawn frame. A ring 5 cells off moves 2,
	 * then 1.2, then 0.72 cells.
	 */
	private static final float GLIDE = 0.4F;

	private final CyberwareScreen screen;
	private final PonderUi ui;
	private final Font font = Minecraft.getInstance().font;
	private final float[][] shown = new float[2][]; // the rings ease from where they were to where the layout puts them

	private EyeLayout layout = EyeLayout.DEFAULT;

	/** Which eye the editor is editing: 0 = right, 1 = left. */
	private int side;

	/** The slider being dragged: 0 = X, 1 = Y, -1 = none. */
	private int dragAxis = -1;

	/** Dragging an eye over the grid. */
	private boolean placing;

	EyeEditor(CyberwareScreen screen, PonderUi ui) {
		this.screen = screen;
		this.ui = ui;
	}

	/** Start editing from {@code layout}, with the rings already in place. */
	void init(EyeLayout layout) {
		this.layout = layout;
		// This snaps the rings to the new layout so they do not glide from an earlier one. draw
		// needs init to run first, since shown holds nulls until then.
		for (int s = 0; s < 2; s++) {
			shown[s] = box(layout.eye(s));
		}
	}

	/** The layout as the editor currently has it. */
	EyeLayout layout() {
		return layout;
	}

	/** Back to the default layout, and send it. */
	void reset() {
		layout = EyeLayout.DEFAULT;
		send();
	}

	void draw(GuiGraphics g, double mx, double my, int x, int y) {
		ResourceLocation skin = ImplantPreview.skin().texture();

		// The whole head, hat included, inside a frame.
		ui.box(g, x, y, GRID, GRID, PonderUi.FRAME, PonderUi.FLAT, 0);
		RenderSystem.enableBlend();
		g.setColor(1, 1, 1, ui.fade());
		// Each skin region is 8×8 texels of the 64×64 skin, stretched to GRID. Blending is on so
		// the panel's fade acts as alpha.
		g.blit(skin, x, y, GRID, GRID, 8, 8, 8, 8, 64, 64); // the face
		g.blit(skin, x, y, GRID, GRID, 40, 8, 8, 8, 64, 64); // the hat, over it
		g.setColor(1, 1, 1, 1);
		RenderSystem.disableBlend();

		// The grid lines between the face's cells.
		for (int i = 1; i < EyeLayout.FACE; i++) {
			g.fill(x + i * CELL, y, x + i * CELL + 1, y + GRID, ui.alpha(0x28FFFFFF));
			g.fill(x, y + i * CELL, x + GRID, y + i * CELL + 1, ui.alpha(0x28FFFFFF));
		}

		// The hover preview: a light fill where the selected eye would land. Only drawn
		// while not already placing and with the cursor over the face.
		if (!placing && overGrid(mx, my, x, y)) {
			EyeLayout.Eye ghost = moved(mx, my, x, y);
			int gx = x + ghost.x() * CELL, gy = y + ghost.y() * CELL;
			g.fill(gx, gy, gx + ghost.width() * CELL, gy + ghost.height() * CELL, ui.alpha(0x30FFFFFF));
		}

		// Both eyes ringed at their cells, the selected one drawn last and thicker, each
		// with a dark shadow outline. Each ring eases toward where the layout puts it.
		for (int s : new int[] { 1 - side, side }) {
			float[] box = shown[s];
			float[] target = box(layout.eye(s));
			for (int k = 0; k < 4; k++) {
				box[k] += (target[k] - box[k]) * GLIDE;
			}
			int ex = Math.round(x + box[0] * CELL), ey = Math.round(y + box[1] * CELL);
			int w = Math.round(box[2] * CELL), h = Math.round(box[3] * CELL);
			int line = s == side ? 2 : 1;
			g.renderOutline(ex - line - 1, ey - line - 1, w + line * 2 + 2, h + line * 2 + 2, ui.alpha(EYE_SHADOW));
			for (int i = 1; i <= line; i++) {
				g.renderOutline(ex - i, ey - i, w + i * 2, h + i * 2,
						ui.alpha(s == side ? EYE_CHOSEN : EYE_OTHER));
			}
		}

		EyeLayout.Eye eye = layout.eye(side);
		for (int k = 0; k < 2 + SIZES.length; k++) {
			// Buttons 0 and 1 light for the selected eye. A size button lights when its size
			// matches the selected eye's.
			boolean on = k < 2 ? k == side : SIZES[k - 2][0] == eye.width() && SIZES[k - 2][1] == eye.height();
			ui.textButton(g, font, "eyes:" + k, label(k),
					buttonX(x, k), buttonY(y, k), mx, my, on, false);
		}

		// The overlay offset: two drag sliders, one per axis, each -16..+16 in quarter
		// steps (shown as -4.00..+4.00).
		for (int axis = 0; axis < 2; axis++) {
			int sy = sliderY(y, axis);
			int value = axis == 0 ? layout.overlayX() : layout.overlayY();
			boolean hover = dragAxis == axis || overSlider(mx, my, x, sy);
			ui.text(g, font, axis == 0 ? "X" : "Y", x + 3, sy - 3, PonderUi.TEXT);
			// This maps -MAX_OFFSET..MAX_OFFSET to 0..1, so an offset of 0 sits mid-track.
			ui.slider(g, x + SLIDER_X, sy, SLIDER_W, 0.5F, (value + EyeLayout.MAX_OFFSET) / (2F * EyeLayout.MAX_OFFSET), CyberwareScreen.BRASS,
					ui.edge("offset:" + axis, hover, false, true));
			// Locale.ROOT keeps the decimal point a dot whatever the player's locale.
			ui.text(g, font, String.format(Locale.ROOT, "%+.2f", value / (float) EyeLayout.STEPS_PER_PIXEL),
					x + SLIDER_X + SLIDER_W + 8, sy - 3, PonderUi.TEXT);
		}
	}

	/**
	 * Take a click: the face starts placing the selected eye, an eye button selects, a
	 * size button resizes, and an offset slider starts sliding. Placing and sliding send
	 * the layout once on release, not on every drag sample.
	 */
	boolean click(double mx, double my, int x, int y) {
		if (overGrid(mx, my, x, y)) {
			// Moves the eye now; the layout is sent when the drag is released.
			placing = true;
			layout = layout.withEye(side, moved(mx, my, x, y));
			return true;
		}
		for (int k = 0; k < 2 + SIZES.length; k++) {
			int bx = buttonX(x, k), by = buttonY(y, k);
			if (!CyberwareScreen.inside(mx, my, bx - 2, by - 2,
					bx + CyberwareScreen.textButtonWidth(font, label(k)) + 2, by + 14)) {
				continue;
			}
			ui.press("eyes:" + k);
			if (k < 2) {
				side = k; // selection is local; only an edit sends the layout
			} else {
				EyeLayout.Eye eye = layout.eye(side);
				layout = layout.withEye(side, new EyeLayout.Eye(eye.x(), eye.y(), SIZES[k - 2][0], SIZES[k - 2][1]));
				// A size change is a single click, so it sends at once.
				send();
			}
			return true;
		}
		// The overlay-offset sliders: the click claims the track under the cursor, and
		// the drag and release stay with it.
		for (int axis = 0; axis < 2; axis++) {
			if (overSlider(mx, my, x, sliderY(y, axis))) {
				dragAxis = axis;
				// The click already sets the value, so a click with no drag still moves the
				// slider.
				slide(mx, x);
				return true;
			}
		}
		return false;
	}

	/** Follow a drag: place the eye, or slide the offset slider. */
	boolean drag(double mx, double my, int x, int y) {
		if (placing) {
			layout = layout.withEye(side, moved(mx, my, x, y));
		} else if (dragAxis >= 0) {
			slide(mx, x);
		} else {
			return false;
		}
		return true;
	}

	/** Let go: apply the last drag position and send the layout once. */
	boolean release(double mx, double my, int x, int y) {
		if (!placing && dragAxis < 0) {
			return false;
		}
		// The release position counts as one last drag sample, so the sent layout matches where
		// the mouse let go.
		drag(mx, my, x, y);
		finish();
		return true;
	}

	/** End the current gesture and send the layout. No-op when nothing is held. */
	void finish() {
		if (!placing && dragAxis < 0) {
			return;
		}
		// Both flags clear before sending, so a second call returns early and sends nothing.
		placing = false;
		dragAxis = -1;
		send();
	}

	/** Re-read the dragged slider's value from the mouse x (clamped to the track). */
	private void slide(double mx, int x) {
		// For example, a cursor 56 px into the 112 px track gives 0.5, which maps to an offset of
		// 0. Left of the track clamps to -MAX_OFFSET.
		float fraction = (float) Math.clamp((mx - x - SLIDER_X) / SLIDER_W, 0.0, 1.0);
		// -16..+16 across the track.
		int value = Math.round(fraction * 2F * EyeLayout.MAX_OFFSET) - EyeLayout.MAX_OFFSET;
		layout = layout.withOverlay(dragAxis == 0 ? value : layout.overlayX(), dragAxis == 1 ? value : layout.overlayY());
	}

	private void send() {
		PacketDistributor.sendToServer(new ImplantPackets.SetEyes(layout));
	}

	/** The selected eye moved to the cell under the mouse, keeping its size. */
	private EyeLayout.Eye moved(double mx, double my, int x, int y) {
		EyeLayout.Eye eye = layout.eye(side);
		// floor, not a cast, so a cursor just left of or above the face gives cell -1 rather than
		// 0. Drags call this off the face too, and the cell is passed on unclamped here.
		int cx = (int) Math.floor((mx - x) / CELL);
		int cy = (int) Math.floor((risen(my) - y) / CELL);
		return new EyeLayout.Eye(cx, cy, eye.width(), eye.height());
	}

	/** Is this cursor over the face? Tested against the risen position of the grid. */
	private boolean overGrid(double mx, double my, int x, int y) {
		double ry = risen(my);
		return mx >= x && mx < x + GRID && ry >= y && ry < y + GRID;
	}

	/** The mouse y shifted by how far the panel still has to rise while fading in. */
	private double risen(double my) {
		// At fade 1 there is no shift. At fade 0.5 the cursor is tested 2 px higher.
		return my - (1 - ui.fade()) * 4.0F;
	}

	/** Over a slider's track, with a few pixels of slack around it. */
	private static boolean overSlider(double mx, double my, int x, int sy) {
		return CyberwareScreen.inside(mx, my,
				x + SLIDER_X - 4, sy - 5, x + SLIDER_X + SLIDER_W + 4, sy + 7);
	}

	private static float[] box(EyeLayout.Eye eye) {
		return new float[] { eye.x(), eye.y(), eye.width(), eye.height() };
	}

	/** The eye buttons share a row; the size buttons pack two per row. */
	private int buttonX(int x, int k) {
		int column = k < 2 ? k : (k - 2) % 2;
		// first is the size button that heads this row. For example, k 5 sits after button 4's
		// width plus BUTTON_GAP.
		int first = k < 2 ? 0 : k - column;
		return x + BUTTONS + (column == 1 ? CyberwareScreen.textButtonWidth(font, label(first)) + BUTTON_GAP : 0);
	}

	private static int buttonY(int y, int k) {
		// The eye buttons sit on the top row and the sizes on rows 22 and 38 px down. For example,
		// k 4 and 5 sit at 38.
		return y + (k < 2 ? 0 : 22 + ((k - 2) / 2) * 16);
	}

	/** The slider rows sit below the face, 16 px apart. */
	private static int sliderY(int y, int axis) {
		return y + GRID + 12 + axis * 16;
	}

	private static Component label(int k) {
		if (k < 2) {
			return Component.translatable("screen.norlatix.optics." + (k == 1 ? "left" : "right"));
		}
		return Component.literal(SIZES[k - 2][0] + "x" + SIZES[k - 2][1]);
	}
}
