/*
 * A hold-to-use ability wheel. init collects the installed abilities except ARM_IMPLANT and picks
 * a fitting scale. render draws one wedge per ability plus a trailing dismiss wedge, with a short
 * opening zoom and a pointer. When the wheel binding is released, through the key, the mouse
 * button or the per-tick held check, finishSelection runs once: it sends an Activate packet for
 * the chosen ability and closes. Escape or losing eligibility closes without sending, and the
 * finished flag stops later release paths from firing.
 */
package com.norlatix.client.cyberware;

import com.norlatix.cyberware.ArmControls;
import com.norlatix.cyberware.BloodPump;
import com.norlatix.cyberware.BloodPumpState;
import com.norlatix.cyberware.ImplantAbility;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.cyberware.SandevistanState;
import com.norlatix.cyberware.ZetatechBerserk;
import com.norlatix.launcher.ProjectileLauncher;

import java.util.Arrays;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class CyberwareWheelScreen extends Screen {
	/**
	 * Start time of the 160 ms opening zoom.
	 */
	private final long openedAt = Util.getMillis();
	private List<ImplantAbility> entries = List.of();
	private boolean finished;
	/**
	 * A scale of at most 1 that shrinks the wheel to fit the screen, worked out in init.
	 */
	private double scale = 1.0;

	public CyberwareWheelScreen() {
		super(Component.translatable("screen.norlatix.wheel"));
	}

	@Override
	protected void init() {
		// With no player the list is empty, so count() is 2: one empty filler and the dismiss
		// wedge.
		entries = minecraft.player == null ? List.of() : Arrays.stream(ImplantAbility.values())
				.filter(ability -> ability != ImplantAbility.ARM_IMPLANT)
				.filter(ability -> ability.installed(minecraft.player))
				.toList();
		final double radius = CyberwareWheelRenderer.outerRadius(count());
		// Leaves 18 units of margin at the sides and 48 above and below for the title and hint
		// lines. With 5 entries (count 6, outer 105) on 320×240: min(1.30, 0.784) gives 0.784.
		scale = Math.min(1.0, Math.min(width / (2.0 * (radius + 18.0)), height / (2.0 * (radius + 48.0))));
		// Warps the cursor to the window centre, inside the inner radius, so the wheel opens with
		// nothing selected.
		GLFW.glfwSetCursorPos(minecraft.getWindow().getWindow(),
				minecraft.getWindow().getScreenWidth() / 2.0,
				minecraft.getWindow().getScreenHeight() / 2.0);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void tick() {
		if (!eligible()) {
			onClose();
			return;
		}
		// Ends the selection on the first tick the wheel binding is no longer held.
		if (!CyberwareMenuClient.physicallyPressed()) {
			finishSelection();
		}
	}

	@Override
	public void renderBackground(final GuiGraphics graphics, final int mouseX, final int mouseY, final float delta) {
		graphics.fill(0, 0, width, height, 0x780f100d);
	}

	@Override
	public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float delta) {
		renderBackground(graphics, mouseX, mouseY, delta);
		final int selected = selection(mouseX, mouseY);
		// Progress runs 0→1 over 160 ms, eased out quadratically, so the wheel grows from 72% to
		// full size; at 80 ms, eased is 0.75 and range is 0.93.
		final float progress = Math.clamp((Util.getMillis() - openedAt) / 160.0F, 0.0F, 1.0F);
		final float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
		final float range = 0.72F + 0.28F * eased;
		graphics.pose().pushPose();
		// The origin moves to the screen centre, which is why the renderer is given centre (0, 0)
		// and local coordinates.
		graphics.pose().translate(width / 2.0, height / 2.0, 0);
		graphics.pose().scale((float) scale * range, (float) scale * range, 1.0F);
		for (int i = 0; i < count(); i++) {
			// Null for the dismiss wedge and for the filler wedge when the list is empty.
			final ImplantAbility ability = i < entries.size() ? entries.get(i) : null;
			final boolean dismiss = i == count() - 1;
			final Component title = dismiss
					? Component.translatable("screen.norlatix.wheel.dismiss")
					: ability == null
							? Component.translatable("screen.norlatix.wheel.empty")
							: ability == ImplantAbility.ARM_IMPLANT && ProjectileLauncher.installed(minecraft.player)
									? Component.translatable("screen.norlatix.wheel.launcher")
									: ability.label(minecraft.player);
			final Component subtitle = ability == null ? null : detail(ability);
			CyberwareWheelRenderer.drawWedge(graphics,
					font,
					0,
					0,
					CyberwareWheelRenderer.wedgeStartAngle(i, count()),
					CyberwareWheelRenderer.wedgeEndAngle(i, count()),
					count(),
					selected == i,
					title,
					subtitle);
			if (ability != null) {
				final double angle = Math.toRadians((CyberwareWheelRenderer.wedgeStartAngle(i, count())
						+ CyberwareWheelRenderer.wedgeEndAngle(i, count())) / 2.0);
				final double radius = (CyberwareWheelRenderer.innerRadius(count()) + CyberwareWheelRenderer.outerRadius(count())) / 2.0;
				final double offset = selected == i ? 6.0 : 0;
				// Matches the renderer's label centre, with 6 mirroring its selected offset; the
				// 16-pixel item is centred horizontally and raised 30 above the label.
				final int x = (int) Math.round(Math.cos(angle) * (radius + offset));
				final int y = (int) Math.round(Math.sin(angle) * (radius + offset));
				graphics.renderItem(ability.icon(minecraft.player), x - 8, y - 30);
			}
		}
		// The cursor goes through the same screen-to-local mapping that selection() uses.
		CyberwareWheelRenderer.drawPointer(graphics,
				0,
				0,
				(int) ((mouseX - width / 2.0) / scale),
				(int) ((mouseY - height / 2.0) / scale),
				count());
		// The title sits 22 beyond the outer radius, above the wheel; the release and cancel hints
		// go the same distance below it.
		final int titleY = (int) Math.ceil(CyberwareWheelRenderer.outerRadius(count())) + 22;
		graphics.drawCenteredString(font, title, 0, -titleY, 0xffd5d9d7);
		graphics.drawCenteredString(font,
				Component.translatable("screen.norlatix.wheel.release", CyberwareMenuClient.WHEEL.getTranslatedKeyMessage()),
				0,
				titleY,
				0xffffffff);
		graphics.drawCenteredString(font,
				Component.translatable("screen.norlatix.wheel.cancel_hint"),
				0,
				titleY + 13,
				0xff9fa8a6);
		graphics.pose().popPose();
	}

	/**
	 * Builds the status line under a wedge's title. Tick counts are shown in whole seconds rounded
	 * up with (t + 19) / 20, so 21 ticks shows 2.
	 */
	private Component detail(final ImplantAbility ability) {
		final LocalPlayer player = minecraft.player;
		return switch (ability) {
			case BLOOD_PUMP -> {
				final BloodPumpState pump = BloodPump.state(player);
				final String charges = pump.charges() + "/" + BloodPumpState.maxCharges();
				// While charges are below the maximum it shows recharge time; when full, it shows
				// a full-health notice or the charge count.
				yield pump.charges() < BloodPumpState.maxCharges()
						? Component.translatable("screen.norlatix.wheel.recharge",
								charges,
								(pump.rechargeTicks() + 19) / 20)
						: Component.translatable(player.getHealth() >= player.getMaxHealth()
								? "screen.norlatix.wheel.full_health"
								: "screen.norlatix.wheel.charges", charges);
			}
			case ARM_IMPLANT -> Component.translatable(ArmControls.anyDeployed(player)
					? "screen.norlatix.wheel.retract"
					: "screen.norlatix.wheel.deploy");
			case OPTICAL_CAMO -> Component.translatable("screen.norlatix.wheel.activate");
			case OPTICAL_SCAN -> Component.translatable(ImplantEffects.scanning(player)
					? "screen.norlatix.wheel.deactivate"
					: "screen.norlatix.wheel.scan");
			case NIGHT_VISION -> Component.translatable(ImplantEffects.nightVision(player)
					? "screen.norlatix.wheel.deactivate"
					: "screen.norlatix.wheel.activate");
			case SANDEVISTAN -> {
				final SandevistanState state = player.getData(PlayerData.SANDEVISTAN_STATE);
				yield state.activeTicks() > 0
						? Component.translatable("screen.norlatix.wheel.sandevistan_remaining", (state.activeTicks() + 19L) / 20L)
						: state.cooldown() > 0
					? Component.translatable("screen.norlatix.wheel.berserk_cooldown", (state.cooldown() + 19) / 20)
					: Component.translatable("screen.norlatix.wheel.activate");
			}
			case BERSERK -> {
				final var state = ZetatechBerserk.state(player);
				yield state.activeTicks() > 0
						? Component.translatable("screen.norlatix.wheel.berserk_remaining", (state.activeTicks() + 19) / 20)
						: state.cooldown() > 0
					? Component.translatable("screen.norlatix.wheel.berserk_cooldown", (state.cooldown() + 19) / 20)
					: Component.translatable("screen.norlatix.wheel.activate");
			}
			case SUPERHERO_LANDING -> Component.translatable("screen.norlatix.wheel.landing_hint");
			case OVERCLOCK -> Component.translatable("screen.norlatix.overclock_hint");
		};
	}

	private int selection(final double mouseX, final double mouseY) {
		// Reverses the translate and scale from render to get wheel-local coordinates.
		final double localX = (mouseX - width / 2.0) / scale;
		final double localY = (mouseY - height / 2.0) / scale;
		// Inside the inner radius (the hub) nothing is selected.
		if (Math.hypot(localX, localY) < CyberwareWheelRenderer.innerRadius(count())) {
			return -1;
		}
		return CyberwareWheelRenderer.selectedIndex(localX, localY, 0, 0, count());
	}

	// One wedge per entry plus the trailing dismiss wedge.
	private int count() {
		// The minimum of 2 keeps a filler wedge beside dismiss when there are no entries.
		return Math.max(2, entries.size() + 1);
	}

	private void finishSelection() {
		if (finished) {
			return;
		}
		// Set before anything else, so repeated release events or ticks return early.
		finished = true;
		// Converts the raw window-pixel mouse position to GUI coordinates before picking a wedge.
		final int selected = selection(minecraft.mouseHandler.xpos() * width / minecraft.getWindow().getScreenWidth(),
				minecraft.mouseHandler.ypos() * height / minecraft.getWindow().getScreenHeight());
		// Only real entries send a packet; -1 (hub) and the dismiss index, equal to
		// entries.size(), just close.
		if (eligible() && selected >= 0 && selected < entries.size()) {
			PacketDistributor.sendToServer(new ImplantPackets.Activate(entries.get(selected).ordinal()));
		}
		minecraft.setScreen(null);
	}

	@Override
	public void onClose() {
		// Marks the selection finished, so a later release sends nothing.
		finished = true;
		minecraft.setScreen(null);
	}

	@Override
	public boolean keyReleased(final int key, final int scanCode, final int modifiers) {
		if (CyberwareMenuClient.WHEEL.matches(key, scanCode)) {
			finishSelection();
		}
		return true;
	}

	@Override
	public boolean mouseReleased(final double mouseX, final double mouseY, final int button) {
		if (CyberwareMenuClient.WHEEL.matchesMouse(button)) {
			finishSelection();
		}
		return true;
	}

	@Override
	public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
		// Clicks are swallowed; a choice is only made on release.
		return true;
	}

	@Override
	public boolean keyPressed(final int key, final int scanCode, final int modifiers) {
		// Escape cancels without activating, and every other key is consumed.
		if (key == GLFW.GLFW_KEY_ESCAPE) {
			onClose();
		}
		return true;
	}

	private boolean eligible() {
		return minecraft.player != null
				&& minecraft.level != null
				&& minecraft.player.isAlive()
				&& !minecraft.player.isSpectator()
				&& minecraft.isWindowActive();
	}
}
