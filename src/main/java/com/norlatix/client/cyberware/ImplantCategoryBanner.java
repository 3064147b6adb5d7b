package com.norlatix.client.cyberware;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * The creative-tab category banner: a 162x18 strip animated over 48 frames of 50 ms each,
 * with the category name on a dark plate so it stays legible.
 */
public final class ImplantCategoryBanner {
	public static final int WIDTH = 162;
	public static final int HEIGHT = 18;
	public static final int FRAMES = 48;
	public static final int FRAME_MS = 50;

	private static final ResourceLocation TEXTURE =
			ResourceLocation.fromNamespaceAndPath("norlatix", "textures/gui/implant_category_banner.png");

	/**
	 * Draws the current animation frame of the banner at (x, y) with the translated category
	 * name over its plate.
	 */
	public static void render(GuiGraphics graphics, Font font, int x, int y, String category) {
		// Frames follow the wall clock, not ticks: 50 ms × 48 frames makes a 2.4 s loop. At 1234
		// ms, 1234 / 50 = 24, so frame 24 shows.
		int frame = (int) (Util.getMillis() / FRAME_MS % FRAMES);
		// The texture is a vertical strip 162 × 864, and each frame starts 18 pixels below the
		// last.
		graphics.blit(TEXTURE, x, y, 0, frame * HEIGHT, WIDTH, HEIGHT, WIDTH, HEIGHT * FRAMES);

		MutableComponent name = Component.translatable("creative.norlatix.category." + category);
		// The plate is the text width plus 8, capped at 160 so it stays inside the banner's right
		// edge.
		int plate = Math.min(WIDTH - 2, font.width(name) + 8);
		graphics.fill(x + 2, y + 2, x + plate, y + HEIGHT - 2, 0xe638291c);
		graphics.drawString(font, name, x + 5, y + 5, 0xffe7c982, true);
	}
}
