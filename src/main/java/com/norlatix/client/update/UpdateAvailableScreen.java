/*
 * Shows a notice over the title screen listing every release missed between the installed and
 * newest version, each with a changelog that can be expanded. init derives all layout from the
 * screen size and rebuilds each release's fitted title and wrapped changelog lines. render draws
 * what lies beneath (the panorama, or the parent screen while closing), blurs and darkens it, then
 * draws the heading, the version box, the scrollable list and the action buttons. A fade value
 * scales every alpha and gates input: onClose turns it toward 0, and tick returns to the parent
 * once it is nearly gone. mouseClicked walks the same row geometry as drawReleases, and reflow
 * re-clamps the scroll whenever the open entry changes.
 */
package com.norlatix.client.update;

import com.norlatix.client.cyberware.PonderUi;
import com.norlatix.update.MissedReleases;
import com.mojang.blaze3d.systems.RenderSystem;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.theme.Color;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * The notice laid over the title screen: the installed and newest versions,
 * every missed release with its changelog, and the ways out. Drawn with
 * PonderUI frames over a blurred background.
 */
public final class UpdateAvailableScreen extends Screen {

	/**
	 * Opened by the host buttons that init offers when the newest release lists that source.
	 */
	private static final URI CURSEFORGE = URI.create("https://www.curseforge.com/minecraft/mc-mods/cyberpunk2077-mod");
	private static final URI MODRINTH = URI.create("https://modrinth.com/project/cyberpunk2077mod");

	/**
	 * ROW is the pixel height of each release header and TOGGLE the width of its disclosure
	 * button; -1 has every bit set, which as ARGB is opaque white.
	 */
	private static final int ROW = 24, TOGGLE = 58, WHITE = -1;

	private record Action(String key, int x, Runnable run) {}

	/**
	 * Ten pixels per wrapped line plus 16; for example, 5 lines give 66, of which the drawn frame
	 * takes 58 and the rest is space below it.
	 */
	private record ReleaseView(String title, List<FormattedCharSequence> details) {
		int detailsHeight() { return details.size() * 10 + 16; }
	}

	private final TitleScreen parent;
	private final MissedReleases.Result update;
	private final PonderUi ui = new PonderUi();
	/**
	 * Starts at 0 and chases 1 exponentially; onClose turns the chase toward 0, and tick switches
	 * screens once it falls low enough.
	 */
	private final LerpedFloat fade = LerpedFloat.linear().startWithValue(0).chase(1, 0.45, LerpedFloat.Chaser.EXP);
	private final List<Action> actions = new ArrayList<>();
	private final List<ReleaseView> releases = new ArrayList<>();

	private boolean closing;
	/**
	 * Index of the one release whose changelog is open, or -1 when none is.
	 */
	private int expanded = -1;
	private double scroll;
	private int contentHeight, listX, listY, listWidth, listHeight, buttonY, buttonWidth;

	public UpdateAvailableScreen(TitleScreen parent, MissedReleases.Result update) {
		super(Component.translatable("screen.norlatix.update_available"));
		this.parent = parent;
		this.update = update;
	}

	@Override
	protected void init() {
		// On a re-init during the fade-out, the parent is drawn beneath, so it is laid out again
		// at the new size.
		if (closing)
			parent.init(minecraft, width, height);

		// The list is at most 360 wide and keeps 24 px of margin on each side; for example, a
		// width of 300 gives listWidth 252 and listX 24. listHeight never drops below one row.
		listWidth = Math.min(360, width - 48);
		listX = (width - listWidth) / 2;
		listY = 98;
		buttonY = height - 36;
		listHeight = Math.max(ROW, buttonY - 10 - listY);

		// Rebuilt on every init because the title fit and line wrapping both depend on listWidth.
		releases.clear();
		for (MissedReleases.Release release : update.releases()) {
			String markdown = MarkdownText.withoutTitleHeading(release.changelog());
			Component content = markdown.isBlank()
				? Component.translatable("screen.norlatix.update.changelog_unavailable")
				: MarkdownText.parse(markdown);
			// The disclosure button sits inside the list, by the title — fit the
			// release name against that, not against the full list width.
			int titleWidth = listWidth - TOGGLE - 12;
			releases.add(new ReleaseView(PonderUi.fit(font, release.title(), titleWidth),
				font.split(content, listWidth - 22)));
		}
		reflow();

		List<String> keys = new ArrayList<>();
		List<Runnable> runs = new ArrayList<>();
		// The newest release's sources decide which hosts are offered.
		Set<MissedReleases.Source> sources = update.releases().getLast().sources();
		if (sources.contains(MissedReleases.Source.CURSEFORGE)) {
			keys.add("button.norlatix.update.curseforge");
			runs.add(() -> Util.getPlatform().openUri(CURSEFORGE));
		}
		if (sources.contains(MissedReleases.Source.MODRINTH)) {
			keys.add("button.norlatix.update.modrinth");
			runs.add(() -> Util.getPlatform().openUri(MODRINTH));
		}
		// The ignore button is always present and always last: it records the newest version as
		// ignored, then starts the close.
		keys.add("button.norlatix.update.ignore");
		runs.add(() -> {
			UpdateChecker.ignore(update.newestVersion());
			onClose();
		});

		int gap = 10;
		// With three buttons and listWidth 360, (360 - 20) / 3 = 113 is capped to 110, so the row
		// is 350 wide and centred at (width - 350) / 2.
		buttonWidth = Math.min(110, (listWidth - gap * (keys.size() - 1)) / keys.size());
		int x = (width - (buttonWidth * keys.size() + gap * (keys.size() - 1))) / 2;
		actions.clear();
		// keys and runs were filled in step, so index i pairs each label with its action.
		for (int i = 0; i < keys.size(); i++)
			actions.add(new Action(keys.get(i), x + i * (buttonWidth + gap), runs.get(i)));
	}

	@Override
	public void tick() {
		ui.tick();
		fade.tickChaser();
		// The exponential chase only approaches 0, so a small threshold decides when the fade-out
		// is done.
		if (closing && fade.getValue() < 0.02f)
			minecraft.setScreen(parent);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		ui.frame(partialTick);
		float a = fade.getValue(partialTick);
		// Hover and clicks respond only once the fade passes 0.6 and the screen is not closing;
		// mouseClicked applies the same threshold to the ticked value.
		boolean interactive = !closing && a > 0.6f;

		if (closing) {
			// Closing: the title screen we came from is drawn beneath.
			parent.render(graphics, -1, -1, partialTick);
		} else {
			// Fresh from the title screen: the real panorama beneath.
			renderPanorama(graphics, partialTick);
		}

		// Blur what lies beneath, then darken it.
		PostChain chain = minecraft.gameRenderer.blurEffect;
		// The blur radius grows with the fade, and no blur pass runs when the chain is missing or
		// the radius is not positive.
		float blur = minecraft.options.getMenuBackgroundBlurriness() * a;
		if (chain != null && !(blur <= 0)) {
			// Pending draws are flushed so the chain blurs them; afterwards the main target is
			// bound for writing again so the later fills land on it.
			graphics.flush();
			RenderSystem.disableDepthTest();
			chain.setUniform("Radius", blur);
			chain.process(partialTick);
			minecraft.getMainRenderTarget().bindWrite(false);
		}
		// The darkening fill's alpha is scaled by the fade, like every other colour here.
		graphics.fill(0, 0, width, height, new Color(0xA0101010, true).scaleAlpha(a).getRGB());

		graphics.drawCenteredString(font, Component.translatable("screen.norlatix.update.heading"),
			width / 2, 14, alpha(WHITE, a));

		MutableComponent description = Component.translatable("screen.norlatix.update.description");
		graphics.drawString(font, description, (width - font.width(description)) / 2, 28, alpha(PonderUi.DARKER, a), false);

		drawVersions(graphics, a);

		// The release count is passed as the translation argument.
		graphics.drawString(font, Component.translatable("screen.norlatix.update.missed", releases.size()),
			listX + 10, 82, alpha(PonderUi.TEXT, a), false);
		drawReleases(graphics, mouseX, mouseY, a, interactive);

		for (Action action : actions) {
			// Each button's hit box is buttonWidth by 16 px from buttonY, the same test
			// mouseClicked uses.
			boolean hovered = interactive && mouseX >= action.x() && mouseX < action.x() + buttonWidth
				&& mouseY >= buttonY && mouseY < buttonY + 16;
			PonderUi.box(graphics, action.x(), buttonY, buttonWidth, 16,
				ui.edge(action.key(), hovered, false, true), PonderUi.BACKGROUND, 0, a);
			MutableComponent label = Component.translatable(action.key());
			graphics.drawString(font, label, action.x() + (buttonWidth - font.width(label)) / 2, buttonY + 5,
				alpha(hovered ? WHITE : PonderUi.TEXT, a), false);
		}
	}

	/** Installed → newest version, in a PonderUI frame with an arrow between them. */
	private void drawVersions(GuiGraphics graphics, float a) {
		String installed = update.installedVersion().getFriendlyString();
		String remote = update.newestVersion().getFriendlyString();
		// 18 px between the two strings holds the arrow; the frame adds 12 px of padding each side
		// and is at least 150 wide.
		int textWidth = font.width(installed) + 18 + font.width(remote);
		int boxWidth = Math.max(150, textWidth + 24), boxX = (width - boxWidth) / 2, boxY = 48;
		int x = (width - textWidth) / 2, arrowX = x + font.width(installed) + 4;
		int arrow = alpha(PonderUi.TEXT, a);

		PonderUi.box(graphics, boxX, boxY, boxWidth, 18, PonderUi.FRAME, PonderUi.BACKGROUND, 0, a);

		graphics.drawString(font, installed, x, boxY + 5, alpha(PonderUi.DARKER, a), false);
		// A small arrow drawn from pixel-wide fills.
		graphics.fill(arrowX, boxY + 8, arrowX + 9, boxY + 9, arrow);
		graphics.fill(arrowX + 5, boxY + 5, arrowX + 6, boxY + 12, arrow);
		graphics.fill(arrowX + 6, boxY + 6, arrowX + 7, boxY + 11, arrow);
		graphics.fill(arrowX + 7, boxY + 7, arrowX + 8, boxY + 10, arrow);
		graphics.drawString(font, remote, x + font.width(installed) + 18, boxY + 5,
			alpha(PonderUi.ACCENT, a), false);
	}

	private void drawReleases(GuiGraphics graphics, int mouseX, int mouseY, float a, boolean interactive) {
		// The clip reaches 12 px left of the list for the streaks and 8 px right of it for the
		// scrollbar at listX + listWidth + 4.
		graphics.enableScissor(listX - 12, listY - 2, listX + listWidth + 8, listY + listHeight);
		boolean inside = interactive && contains(mouseX, mouseY);
		// Rows start above listY by the rounded scroll, so they scroll out under the clip.
		int y = listY - (int) Math.round(scroll);

		for (int i = 0; i < releases.size(); i++) {
			ReleaseView release = releases.get(i);
			boolean open = i == expanded;
			UIRenderHelper.streak(graphics, 0, listX - 10, y + 10, 20, listWidth / 8 * 7, new Color(0xDD000000, true).scaleAlpha(a));

			graphics.drawString(font, release.title(), listX, y + 6, alpha(open ? WHITE : PonderUi.TEXT, a), false);

			int toggleX = listX + listWidth - TOGGLE;
			// Hover covers only the 14 px toggle box, but mouseClicked accepts a click anywhere in
			// the row's ROW height.
			boolean hovered = inside && mouseX >= toggleX && mouseY >= y + 3 && mouseY < y + 17;
			// Per-row key for the edge animation, matching the key mouseClicked presses.
			String key = "release" + i;
			PonderUi.box(graphics, toggleX, y + 3, TOGGLE, 14, ui.edge(key, hovered || open, false, true),
				PonderUi.BACKGROUND, 0, a);
			MutableComponent label = Component.translatable(open
				? "button.norlatix.update.hide" : "button.norlatix.update.changelog");
			graphics.drawString(font, label, toggleX + (TOGGLE - font.width(label)) / 2, y + 6,
				alpha(hovered || open ? WHITE : PonderUi.TEXT, a), false);
			y += ROW;

			// The frame is 8 px taller than its lines, and the lines start 5 px below its top,
			// which mouseClicked relies on.
			if (open) {
				PonderUi.box(graphics, listX + 8, y, listWidth - 8, release.details().size() * 10 + 8,
					PonderUi.FRAME, PonderUi.BACKGROUND, 0, a);
				int lineY = y + 5;
				for (FormattedCharSequence line : release.details()) {
					graphics.drawString(font, line, listX + 14, lineY, alpha(PonderUi.TEXT, a), false);
					lineY += 10;
				}
				y += release.detailsHeight();
			}
		}

		if (contentHeight > listHeight) {
			int barX = listX + listWidth + 4;
			// The thumb is proportional to the visible share with a minimum of 8; for example,
			// listHeight 200 and contentHeight 400 give 100. Since contentHeight exceeds
			// listHeight here, maxScroll is positive and the division below is defined.
			int thumb = Math.max(8, listHeight * listHeight / contentHeight);
			int thumbY = listY + (int) Math.round((listHeight - thumb) * scroll / maxScroll());
			graphics.fill(barX, listY, barX + 2, listY + listHeight, new Color(0x40FFFFFF, true).scaleAlpha(a).getRGB());
			graphics.fill(barX, thumbY, barX + 2, thumbY + thumb, new Color(0xC0FFEEDD, true).scaleAlpha(a).getRGB());
		}
		graphics.disableScissor();
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only left clicks count, and only after fade-in and before closing.
		if (closing || fade.getValue() < 0.6f || button != 0)
			return false;

		for (Action action : actions) {
			if (mouseX >= action.x() && mouseX < action.x() + buttonWidth && mouseY >= buttonY && mouseY < buttonY + 16) {
				ui.press(action.key());
				click();
				// The action may call onClose, so the click is consumed right after it runs.
				action.run().run();
				return true;
			}
		}

		if (!contains(mouseX, mouseY))
			return false;

		// Y within the scrolled list content.
		double absolute = mouseY - listY + Math.round(scroll);
		// cursor follows the layout drawReleases produces: ROW per header, plus detailsHeight
		// under the open release.
		int cursor = 0;
		for (int i = 0; i < releases.size(); i++) {
			ReleaseView release = releases.get(i);
			if (absolute >= cursor && absolute < cursor + ROW) {
				ui.press("release" + i);
				// Clicking the open release closes it, and clicking another switches to it; reflow
				// then re-clamps the scroll to the new content height.
				expanded = expanded == i ? -1 : i;
				reflow();
				click();
				return true;
			}
			cursor += ROW;

			if (i == expanded) {
				// A click on a changelog line runs the click event under the cursor.
				int line = Mth.floor((absolute - cursor - 5) / 10.0);
				if (line >= 0 && line < release.details().size() && mouseX >= listX + 14) {
					Style style = font.getSplitter().componentStyleAtWidth(release.details().get(line),
						(int) (mouseX - listX - 14));
					if (style != null && style.getClickEvent() != null)
						return handleComponentClicked(style);
				}
				cursor += release.detailsHeight();
			}
		}
		// Any click inside the list is consumed, even when it hits no row or link.
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (contains(mouseX, mouseY))
			scroll = Mth.clamp(scroll - scrollY * ROW * 0.75, 0, maxScroll());
		// Returns true even outside the list, so scroll input is never passed on.
		return true;
	}

	@Override
	public void onClose() {
		// Repeated close requests would restart the fade and re-init the parent, so only the first
		// counts.
		if (closing)
			return;
		closing = true;
		fade.chase(0, 0.45, LerpedFloat.Chaser.EXP);
		// The parent is laid out now because render draws it beneath for the rest of the fade-out.
		parent.init(minecraft, width, height);
		// Resume the title screen's fade-in 1250 ms along.
		parent.fading = true;
		parent.fadeInStart = Util.getMillis() - 1250;
	}

	@Override
	public boolean isPauseScreen() { return false; }

	private void click() {
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1));
	}

	private void reflow() {
		// Every header row plus the open release's details, if one is open.
		contentHeight = releases.size() * ROW + (expanded >= 0
			? releases.get(expanded).detailsHeight() : 0);
		scroll = Mth.clamp(scroll, 0, maxScroll());
	}

	private boolean contains(double mouseX, double mouseY) {
		return mouseX >= listX && mouseX < listX + listWidth && mouseY >= listY && mouseY < listY + listHeight;
	}

	private int maxScroll() {
		// Zero when the content fits, which keeps the scroll pinned at 0.
		return Math.max(0, contentHeight - listHeight);
	}

	private static int alpha(int color, float a) {
		// Scales the colour's alpha by the fade through Color's text variant, so text and fills
		// fade together.
		return new Color(color, true).scaleAlphaForText(a).getRGB();
	}
}
