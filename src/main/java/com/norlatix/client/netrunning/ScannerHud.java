package com.norlatix.client.netrunning;

import com.norlatix.client.cyberware.CyberwareMenuClient;
import com.norlatix.client.cyberware.PonderUi;
import com.norlatix.client.hud.HudElement;
import com.norlatix.client.hud.HudLayout;
import com.norlatix.client.sandevistan.SandevistanClient;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.netrunning.DeviceHacks;
import com.norlatix.netrunning.Netrunning;
import com.norlatix.netrunning.Quickhack;
import com.norlatix.netrunning.TakeControl;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FastColor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * The scanner's on-screen deck: a RAM cell rack, the quickhack menu as item tiles with costs, and the target readout
 * with its upload queue. Each panel draws around its own local origin and returns its bounds as a {@link HudElement.Box}.
 */
public final class ScannerHud {
    private static final int GOLD = 0xFFFBDC7D, WARN = 0xFFE18A76, BRASS = 0xFFE1BE78;
    private static final int CELL = 0xFFCEA05A, CELL_LIGHT = 0xFFF7CB6C, CELL_DARK = 0xFF8E5E32, CELL_EMPTY = 0xFF2A1A10,
        TRACK = 0xFF0E0000;
    private static final int ROW = 24, EDGE = 18;
    private static final int SAMPLE_RAM = 10, SAMPLE_PROGRAMS = 3;
    private static final PonderUi UI = new PonderUi();

    public static void tick() { UI.tick(); }

    public static void opened() { UI.restart(); }

    public static void brighten() { UI.brighten(); }

    /** Draws the live deck while the scanner is active and no screen is open. */
    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || !Netrunning.installed(mc.player)) return;
        float pt = delta.getGameTimeDeltaPartialTick(false);
        // Advances the UI every frame, even while the scanner is closed or a screen is open,
        // because the early returns below come after it.
        UI.frame(pt);
        RenderSystem.enableBlend();
        // Blending is switched on before this return, so it stays enabled whether or not the deck
        // is drawn.
        if (!Scanner.active() || mc.screen != null) return;
        UI.rise(g);
        for (HudElement element : new HudElement[]{HudElement.RAM, HudElement.QUICKHACKS, HudElement.TARGET})
            HudLayout.draw(g, element, pt, false);
        // Shown only for the first moments after the scanner opens.
        Component hint = Component.translatable("screen.norlatix.scanner.hint",
            mc.options.keyAttack.getTranslatedKeyMessage(), CyberwareMenuClient.SANDEVISTAN.getTranslatedKeyMessage());
        // At 20 ticks a second, 100 ticks shows the hint for about five seconds.
        if (Scanner.openTicks() < 100)
            UI.centered(g, mc.font, hint, g.guiWidth() / 2, g.guiHeight() - 54, PonderUi.DARKER);
        g.pose().popPose();
    }

    // ---- The RAM rack: a row of energy cells, the last one filling as it recovers ----

    /** @param preview a static sample rack (ten cells, six and a half available, no target) for the layout editor. */
    public static HudElement.Box ram(GuiGraphics g, float pt, boolean preview) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null) return null;
        Font font = mc.font;
        Quickhack selected = preview ? null : Scanner.selectedHack();
        // Never below 1, so the cell-size division below can't divide by zero when no RAM is
        // installed.
        int max = preview ? SAMPLE_RAM : Math.max(1, Netrunning.maximum(p));
        int overclockTicks = preview ? 0 : Netrunning.state(p).overclock();
        int cost = selected == null ? 0 : Scanner.cost(selected);
        double remaining = preview ? 6.5 : Netrunning.available(p);
        boolean denied = !preview && Scanner.denyTicks() > 0;
        // The cells the armed hack would spend only blink while something is targeted.
        boolean scanning = !preview && (Scanner.target() != null || Scanner.device() != null);

        // Fit the rack to a fixed width: a large RAM pool shrinks the cells.
        int cell = Math.clamp(180 / max - 1, 2, 6);
        // Cells are one pixel apart with no trailing gap: 10 cells of 6 give 10 * 7 - 1 = 69.
        int width = max * (cell + 1) - 1;
        Component title = Component.translatable("screen.norlatix.ram", String.format(Locale.ROOT, "%.0f", Math.floor(remaining)), max);
        if (overclockTicks > 0) {
            // Rounds up to whole seconds, so 21 ticks shows 2 s and 20 ticks shows 1 s.
            int seconds = (overclockTicks + 19) / 20;
            title = title.copy().append("   ").append(Component.translatable("screen.norlatix.overclock_active", seconds));
        }
        int panel = Math.max(width, font.width(title));
        UI.panel(g, -panel / 2, 0, panel, 19);
        // Either a denied upload or an active overclock turns the title to the warning colour.
        UI.centered(g, font, title, 0, 1, denied || overclockTicks > 0 ? WARN : PonderUi.TEXT);

        int y = 13, left = -width / 2;
        g.fill(left - 1, y - 1, left + width + 1, y + 6 + 1, UI.alpha(TRACK));
        // Cells below this index are full, the cell at this index may be partly charged, and the
        // rest are empty.
        int whole = (int) Math.floor(remaining);
        // The blink follows game time plus partial tick, so it stays smooth between ticks and
        // freezes with the world clock.
        float pulse = 0.5f + 0.5f * Mth.sin((p.level().getGameTime() + pt) * 0.45f);
        for (int i = 0; i < max; ++i) {
            int x = left + i * (cell + 1);
            if (i < whole) {
                int color = CELL;
                // The slots the armed hack will burn blink so the player watches the spend happen.
                if (scanning && i >= whole - cost) color = FastColor.ARGB32.lerp(pulse, CELL, CELL_DARK);
                cellAt(g, x, y, cell, color);
            } else if (i == whole && remaining > whole) {
                // The latest charge is still recovering: an empty cell filling toward the next whole one.
                g.fill(x, y, x + cell, y + 6, UI.alpha(CELL_EMPTY));
                // The fill is the fractional part scaled to the cell: 6.5 remaining with 6-pixel
                // cells gives round(6 * 0.5) = 3 pixels.
                int partial = (int) Math.round(cell * (remaining - whole));
                if (partial > 0) cellAt(g, x, y, partial, CELL_DARK);
            } else {
                g.fill(x, y, x + cell, y + 6, UI.alpha(CELL_EMPTY));
            }
        }
        // The right edge uses panel - panel / 2 so an odd width isn't lost to integer division: 69
        // gives -34 and 35, before the 3-pixel margin.
        return new HudElement.Box(-panel / 2 - 3, -3, panel - panel / 2 + 3, y + 6 + 3);
    }

    // ---- The quickhack menu: item tiles with costs ----

    /** @param preview a static sample menu (the installed programs or the first few quickhacks, the first selected) for the layout editor. */
    public static HudElement.Box programs(GuiGraphics g, float pt, boolean preview) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null) return null;
        Font font = mc.font;
        List<Quickhack> menu = preview ? previewPrograms() : Scanner.programs();
        // In preview the first entry is selected, which relies on previewPrograms never returning
        // an empty list.
        Quickhack selected = preview ? menu.getFirst() : Scanner.selectedHack();
        boolean denied = !preview && Scanner.denyTicks() > 0;

        // Keeps the menu off the screen centre, but never below 90: a 480-wide GUI gives 240 - 90
        // - 18 = 132.
        int maxWidth = Math.max(90, g.guiWidth() / 2 - 90 - EDGE);
        int nameW = 0, costW = 0;
        for (Quickhack program : menu) {
            nameW = Math.max(nameW, font.width(program.title()));
            costW = Math.max(costW, font.width(Component.translatable("screen.norlatix.deck.cost", Scanner.cost(program))));
        }
        // 22 pixels for the item icon, then the name, a 10-pixel gap, the cost and 4 pixels of
        // padding. The result is at least 110 and at most maxWidth, so a narrow screen can force
        // it down to 90.
        int rowWidth = Math.min(maxWidth, Math.max(110, 22 + nameW + 10 + costW + 4));

        // Each row takes 24 pixels, but the last tile is only 16 high, hence the -8: three rows
        // give 64 high, centred at -32.
        int rows = Math.max(1, menu.size()), height = ROW * rows - 8, top = -height / 2;
        MutableComponent heading = Component.translatable("screen.norlatix.scanner.quickhacks");
        UI.streak(g, 0, -4, top - 12, 12, font.width(heading) + 30);
        UI.text(g, font, heading, 2, top - 16, PonderUi.TEXT);
        // The bounds are worked out before the empty check, so the empty menu reports the same
        // frame as one with a single row.
        HudElement.Box result = new HudElement.Box(-6, top - 18, Math.max(rowWidth, 4 + font.width(heading) + 22) + 2, top + height + 2);
        if (menu.isEmpty()) {
            UI.box(g, 0, top, rowWidth, 16, PonderUi.DISABLED, PonderUi.BACKGROUND, 0);
            UI.text(g, font, Component.translatable("screen.norlatix.scanner.no_programs"), 4, top + 4, PonderUi.FAINT);
            return result;
        }

        // Without a target only the RAM cost decides whether a program is ready.
        boolean noTarget = Scanner.target() == null && Scanner.device() == null;
        for (int i = 0; i < menu.size(); ++i) {
            Quickhack program = menu.get(i);
            int y = top + i * ROW;
            // Compared by identity, so the highlight follows the exact entry Scanner reports as
            // selected.
            boolean choice = program == selected;
            // Programs that can't be afforded or don't fit the target stay on the menu, dimmed.
            boolean ready = preview || (Scanner.affordable(p, program) && (noTarget || Scanner.applicable(program)));
            // A denied upload on the selected tile takes precedence over the ready or dimmed edge.
            Couple<Color> edge = choice && denied ? PonderUi.FAIL
                : ready ? UI.edge("hack:" + program.id, false, choice, true)
                : UI.edge("hack:" + program.id, false, choice, true, PonderUi.DISABLED, PonderUi.DISABLED);
            UI.box(g, 0, y, rowWidth, 16, edge, PonderUi.BACKGROUND, 0);

            g.renderItem(CyberwareItems.shard(program), 0, y);
            Component cost = Component.translatable("screen.norlatix.deck.cost", Scanner.cost(program));
            // The name is cut to the space between the icon and the cost, so a long title never
            // runs under the cost.
            String title = PonderUi.fit(font, program.title().getString(), rowWidth - 22 - font.width(cost) - 10);
            UI.text(g, font, title, 21, y + 4, !ready ? PonderUi.FAINT : choice ? -1 : PonderUi.TEXT);
            UI.text(g, font, cost, rowWidth - 4 - font.width(cost), y + 4, !ready ? PonderUi.FAINT : choice && denied ? WARN : BRASS);
        }
        return result;
    }

    // ---- The target readout: target facts, the armed hack, and the running upload queue ----

    /** @param preview a static sample readout (no target, the first sample program) for the layout editor. */
    public static HudElement.Box target(GuiGraphics g, float pt, boolean preview) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null) return null;
        Font font = mc.font;
        Entity target = preview ? null : Scanner.target();
        BlockPos device = preview ? null : Scanner.device();
        Quickhack selected = preview ? previewPrograms().getFirst() : Scanner.selectedHack();

        // The readout column is kept between 90 and 160 pixels, whatever the screen size.
        int wrap = Math.clamp(g.guiWidth() / 2 - 90 - EDGE, 90, 160);
        record Line(FormattedCharSequence text, int color) {}
        List<Line> lines = new ArrayList<>();
        CompoundTag status = NetrunningClient.status;
        // The status report names its device as a packed position, so it only applies when that
        // matches the block now under the scanner.
        boolean ranOnDevice = device != null && status.contains("device") && status.getLong("device") == device.asLong();
        if (device != null) {
            String name = p.level().getBlockState(device).getBlock().getName().getString();
            lines.add(new Line(Component.literal(PonderUi.fit(font, name, wrap)).getVisualOrderText(), -1));
            lines.add(new Line(Component.translatable("screen.norlatix.scanner.device").getVisualOrderText(), PonderUi.DARKER));
            lines.add(new Line(stat("screen.norlatix.scanner.distance",
                String.format(Locale.ROOT, "%.1f m", Math.sqrt(TakeControl.eye(p).distanceToSqr(DeviceHacks.center(p.level(), device))))), PonderUi.DARKER));
            if (ranOnDevice && status.getBoolean("powered"))
                lines.add(new Line(Component.translatable("screen.norlatix.scanner.powered").getVisualOrderText(), GOLD));
            if (ranOnDevice && !status.getBoolean("reachable"))
                lines.add(new Line(Component.translatable("screen.norlatix.link_lost").getVisualOrderText(), WARN));
        } else if (target == null) {
            lines.add(new Line(Component.translatable("screen.norlatix.scanner.no_target").getVisualOrderText(), PonderUi.DARKER));
        } else {
            lines.add(new Line(Component.literal(PonderUi.fit(font, target.getDisplayName().getString(), wrap)).getVisualOrderText(), -1));
            if (target instanceof LivingEntity living)
                lines.add(new Line(stat("screen.norlatix.scanner.health",
                    String.format(Locale.ROOT, "%.1f / %.0f", living.getHealth(), living.getMaxHealth())), PonderUi.DARKER));
            lines.add(new Line(stat("screen.norlatix.scanner.distance",
                String.format(Locale.ROOT, "%.1f m", p.distanceTo(target))), PonderUi.DARKER));
            if (!Netrunning.targetAllowed(p, target)) lines.add(new Line(Component.translatable("screen.norlatix.link_lost").getVisualOrderText(), WARN));
        }
        // Everything from this index on describes the armed hack; the divider is drawn here.
        int details = lines.size();

        if (selected != null) {
            lines.add(new Line(selected.title().getVisualOrderText(), GOLD));
            MutableComponent what = Component.translatable("screen.norlatix.scanner.kind." + selected.kind.name().toLowerCase(Locale.ROOT)).copy()
                .append("  ").append(Component.translatable("screen.norlatix.scanner.upload", seconds(Netrunning.uploadTicks(p, selected))));
            // Only timed effects list a duration.
            if (selected.duration() > 0)
                what.append("  ").append(Component.translatable("screen.norlatix.scanner.duration", seconds(selected.duration())));
            for (FormattedCharSequence line : font.split(what, wrap)) lines.add(new Line(line, PonderUi.DARKER));
            // A positive value is how much RAM the hack lacks; it is rounded up for the health
            // cost below.
            double over = Scanner.cost(selected) - Netrunning.available(p);
            if ((target != null || device != null) && !Scanner.applicable(selected))
                for (FormattedCharSequence line : font.split(Component.translatable(selected.device()
                    ? "screen.norlatix.scanner.needs_device" : "screen.norlatix.scanner.not_applicable"), wrap))
                    lines.add(new Line(line, WARN));
            // While overclocked, the RAM the hack lacks is paid in health.
            if (!preview && over > 0 && Netrunning.state(p).overclock() > 0)
                for (FormattedCharSequence line : font.split(Component.translatable("screen.norlatix.scanner.health_cost",
                    (int) Math.ceil(over)), wrap)) lines.add(new Line(line, WARN));
            // The effect is documented where the player is already looking.
            for (FormattedCharSequence paragraph : font.split(selected.details(), wrap)) lines.add(new Line(paragraph, PonderUi.TEXT));
        }

        // The queue shows only when the last status report is about the current target or device.
        ListTag queue = (target != null && status.getInt("target") == target.getId()) || ranOnDevice
            ? status.getList("queue", Tag.TAG_COMPOUND) : null;
        // At most four queued uploads are listed, however long the reported queue is.
        int ahead = queue == null ? 0 : Math.min(4, queue.size());

        int width = 0;
        for (Line line : lines) width = Math.max(width, font.width(line.text));
        width = Math.max(width, Math.min(110, wrap));
        // Ten pixels per line, less the gap under the last one. Add 6 for the divider when both
        // parts exist, and 6 plus 14 per queue entry. The queue then uses only 4 of its 6 leading
        // pixels.
        int height = lines.size() * 10 - 2 + (selected != null && details > 0 ? 6 : 0) + (ahead > 0 ? 6 + ahead * 14 : 0);
        // The panel ends at the local origin and grows to the left.
        int left = -width, top = -height / 2;
        UI.box(g, left, top, width, height, PonderUi.FRAME, PonderUi.FLAT, 2);
        int y = top;
        for (int i = 0; i < lines.size(); ++i) {
            if (i == details && details > 0 && selected != null) {
                g.fill(left, y + 1, left + width, y + 2, UI.alpha(0x30FFEEDD));
                y += 6;
            }
            g.drawString(font, lines.get(i).text, left, y, UI.alpha(lines.get(i).color), false);
            y += 10;
        }
        if (ahead > 0) {
            y += 4;
            // Slowed hosts move their upload meter at their own speed, so a slowed scan reads as such.
            int slowdown = Math.max(SandevistanClient.slowdownPercentAt(p),
                Math.max(SandevistanClient.slowdownPercentAt(target), SandevistanClient.slowdownPercentAt(p.level(), device)));
            // The elapsed time is scaled by the strongest slowdown among player, target and
            // device: 50% makes the head bar advance half as fast.
            float scale = 1.0f - slowdown / 100.0f, age = (NetrunningClient.statusAge() + pt) * scale;
            for (int i = 0; i < ahead; ++i) {
                CompoundTag entry = queue.getCompound(i);
                Quickhack running = Quickhack.byId(entry.getString("hack"));
                // Entries naming an unknown hack are skipped, but they still count toward the four
                // shown.
                if (running == null) continue;
                // At least 1 so a zero total can't divide by zero; only the head of the queue counts down between reports.
                int total = Math.max(1, entry.getInt("total"));
                // The countdown never goes below zero, so a late status report pins the bar at
                // full instead of overrunning.
                float remaining = Math.max(0, entry.getInt("remaining") - (i == 0 ? age : 0));
                g.drawString(font, running.title(), left, y, UI.alpha(i == 0 ? -1 : PonderUi.DARKER), false);
                // With 30 of 60 ticks remaining, the bar covers half the width.
                int progress = Math.round(width * (1 - remaining / total));
                g.fill(left, y + 9, left + width, y + 10 + 1, UI.alpha(CELL_EMPTY));
                g.fill(left, y + 9, left + progress, y + 10 + 1, UI.alpha(i == 0 ? CELL_LIGHT : CELL_DARK));
                y += 14;
            }
        }
        return new HudElement.Box(left - 4, top - 4, 4, top + height + 4);
    }

    /** The real menu, or the first few quickhacks when it's empty so the preview has something to show. */
    private static List<Quickhack> previewPrograms() {
        List<Quickhack> real = Scanner.programs();
        // Needs at least SAMPLE_PROGRAMS quickhacks to exist; with fewer, subList throws.
        return real.isEmpty() ? List.of(Quickhack.values()).subList(0, SAMPLE_PROGRAMS) : real;
    }

    // ---- Drawing helpers ----

    private static void cellAt(GuiGraphics g, int x, int y, int width, int body) {
        g.fill(x, y, x + width, y + 6, UI.alpha(body));
        g.fill(x, y, x + width, y + 1, UI.alpha(FastColor.ARGB32.lerp(0.55f, body, CELL_LIGHT)));
        g.fill(x, y + 5, x + width, y + 6, UI.alpha(FastColor.ARGB32.lerp(0.5f, body, 0xFF5A3418)));
    }

    private static FormattedCharSequence stat(String key, String value) {
        // The label keeps its own style, and the value after it is drawn white.
        return Component.translatable(key).append(Component.literal(" " + value).withColor(0xFFFFFF)).getVisualOrderText();
    }

    private static String seconds(int ticks) {
        // Whole seconds drop the decimal: 40 ticks shows "2s", and 30 ticks shows "1.5s".
        return String.format(Locale.ROOT, ticks % 20 == 0 ? "%.0fs" : "%.1fs", ticks / 20.0);
    }
}
