/*
 * Runs the client side of a Breach puzzle: a clickable grid of cells, a buffer that fills with
 * picks, a countdown and a target sequence. init computes the layout once, and every draw method
 * reads it through left, right, top and the two panel widths. A click checks the puzzle's rules,
 * adds the pick locally, starts the countdown on the first pick and sends the pick to the server.
 * update then replaces picks, ticks and result with the server's state, skipping echoes that later
 * local picks have already overtaken. tick animates the sequence slide, counts the timer down and
 * closes the screen a short while after the result stops being running.
 */
package com.norlatix.client.netrunning;

import com.norlatix.client.cyberware.PonderUi;
import com.norlatix.netrunning.Breach;
import com.norlatix.netrunning.NetrunningPackets;
import com.simibubi.create.AllSoundEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * An open Breach: the matrix on the left (mouse only), the step buffer and the bypass sequence
 * opposite, the sequence sliding right as picks miss it. Picks play locally at once; the server's
 * state is mirrored as it arrives.
 */
public final class BreachScreen extends Screen {
    private final Breach.Puzzle puzzle;
    private final PonderUi ui = new PonderUi();
    /**
     * Horizontal offset of the bypass sequence, in cells; tick sets its target and it eases toward
     * it exponentially, so the sequence glides rather than jumps.
     */
    private final LerpedFloat slide =
            LerpedFloat.linear().startWithValue(0).chase(0, .5, LerpedFloat.Chaser.EXP);
    /**
     * Cell indexes picked so far, row-major as cellAt returns them; each applied server state
     * replaces the whole list.
     */
    private List<Integer> picks = new ArrayList<>();
    /**
     * Remaining ticks on the countdown; -1 means not started, which drawTimer shows as the full
     * time and the first click replaces with seconds times 20.
     */
    private int ticks = -1;
    // 0 running, 1 solved, 2 failed, 3 closed by the server
    private int result = Breach.RUNNING;
    /**
     * Ticks since the result stopped being running; tick closes the screen when it reaches
     * CLOSE_TICKS.
     */
    private int closing;
    /**
     * Picks sent whose running echo has not come back yet; update uses it to drop stale states.
     */
    private int pending;
    /**
     * Layout from init: the left edge of the matrix panel, the top of the first row, the left edge
     * of the right column, and the panel sizes.
     */
    private int left, top, right, matrixSide, rightWidth;

    public BreachScreen(Breach.Puzzle puzzle) {
        super(Component.translatable("screen.norlatix.breach"));
        this.puzzle = puzzle;
    }

    @Override
    protected void init() {
        int cells = puzzle.size();
        // The matrix is square, so the left panel is too; the sequence keeps its buffer width.
        matrixSide = PAD + cells * CELL - 2 + PAD;
        // Buffer slots are SLOT wide on CELL spacing, leaving 4 spare pixels after the last one; a
        // 6-slot buffer gives 8 + 132 - 4 + 8 = 144 unless the sequence label is wider.
        rightWidth = Math.max(PAD + puzzle.buffer() * CELL - 4 + PAD, font.width(label("sequence")));
        int width = matrixSide + GAP + rightWidth;
        // Full stacked height of both rows, gaps and titles, used only to centre the layout
        // vertically.
        int height = TITLE + ROW + ROW_GAP + LABEL + TITLE + matrixSide;
        left = (this.width - width) / 2;
        right = left + matrixSide + GAP;
        top = (this.height - height) / 2 + TITLE;
    }

    private int matrixTop() {
        // Top of the matrix and sequence boxes: below the timer and buffer row, the row gap and
        // the label strip.
        return top + TITLE + ROW + ROW_GAP + LABEL;
    }

    private static Component label(String key) {
        return Component.translatable("screen.norlatix.breach." + key);
    }

    /**
     * Mirrors the server, but discards the running states that answer picks already played
     * locally while later picks are still in flight.
     */
    public void update(NetrunningPackets.BreachState state) {
        // The count only changes for running states. Example: two quick picks leave pending at 2;
        // the first echo drops it to 1 and is ignored, since applying it would erase the second
        // pick, and the second echo drops it to 0 and is applied. Solved, failed and cancelled
        // states always apply.
        if (state.result() == Breach.RUNNING && --pending > 0) return;
        picks = new ArrayList<>(state.picks());
        ticks = state.ticks();
        // Picks and timer still sync when the result is unchanged; sounds and closing happen only
        // on a change.
        if (state.result() == result) return;
        result = state.result();
        // Any other new result plays CONFIRM when solved and DENY otherwise.
        if (result == Breach.CANCELLED) onClose();
        else
            sound(result == Breach.SOLVED ? AllSoundEvents.CONFIRM.getMainEvent() : AllSoundEvents.DENY.getMainEvent(), 1);
    }

    @Override
    public void tick() {
        ui.tick();
        // The sequence shifts one cell right for each pick not counted by matched, but never past
        // buffer minus sequence length, where its last step lines up with the last buffer slot.
        // Example: buffer 6, sequence 3, four picks with one matched gives min(3, 3) = 3.
        slide.updateChaseTarget(Math.min(picks.size() - puzzle.matched(picks), puzzle.buffer() - puzzle.sequence().length));
        slide.tickChaser();
        // Once finished, the screen lingers CLOSE_TICKS ticks to show the outcome. While running,
        // the countdown only advances after it has started, and update overwrites it with the
        // server's value.
        if (result != Breach.RUNNING) {
            if (++closing >= CLOSE_TICKS) onClose();
        } else if (ticks > 0)
            ticks--;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int cell = cellAt(mouseX, mouseY);
        // Only a left click on a cell while running is handled here; any other click falls through
        // to the default handling.
        if (button == 0 && cell >= 0 && result == Breach.RUNNING) {
            // Never send what the server would only reject.
            if (!puzzle.allowed(picks, cell)) {
                sound(AllSoundEvents.DENY.getMainEvent(), 1);
                return true;
            }
            // Play the pick now instead of waiting for the server's echo.
            picks.add(cell);
            // The clock starts on the first pick, converting seconds to ticks at 20 per second.
            if (ticks < 0) ticks = puzzle.seconds() * 20;
            // The key matches the buffer slot's edge key in drawBuffer, so the newly filled slot
            // animates.
            ui.press("slot" + (picks.size() - 1));
            // Pitch rises 0.1 per pick, so the third pick plays at 1.3.
            sound(AllSoundEvents.CONTROLLER_CLICK.getMainEvent(), 1 + 0.1f * picks.size());
            // Counted before sending, so the decrement in update for this pick's echo lines up
            // with it.
            pending++;
            PacketDistributor.sendToServer(new NetrunningPackets.BreachPick(cell));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void removed() {
        // Closing an unfinished Breach tells the server with a pick of -1.
        if (result == Breach.RUNNING && minecraft.getConnection() != null)
            PacketDistributor.sendToServer(new NetrunningPackets.BreachPick(Breach.QUIT));
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open instead of pausing it.
        return false;
    }

    /** The clickable cell under the mouse, or -1 between cells and outside the matrix. */
    private int cellAt(double mouseX, double mouseY) {
        double localX = mouseX - left - PAD;
        double localY = mouseY - matrixTop() - PAD;
        // Positions in the 2-pixel gap between BOX-wide cells count as no cell. Example: localX 21
        // gives 21 % 22 = 21, which is at least 20, so it is a gap; localX 45 gives 1, inside
        // column 2.
        if (localX < 0 || localY < 0 || localX % CELL >= BOX || localY % CELL >= BOX) return -1;
        int column = (int) (localX / CELL);
        int row = (int) (localY / CELL);
        // Row-major index; coordinates past the last row or column give -1.
        return column < puzzle.size() && row < puzzle.size() ? row * puzzle.size() + column : -1;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        super.render(g, mouseX, mouseY, partialTicks);
        ui.frame(partialTicks);
        ui.rise(g);
        ui.title(g, font, title, left - INSET, top - TITLE);
        int hovered = cellAt(mouseX, mouseY);
        drawTimer(g, partialTicks);
        drawBuffer(g);
        drawMatrix(g, hovered);
        drawSequence(g, hovered, partialTicks);
        // The outcome banner is drawn last and raised in z so it covers the matrix.
        if (result == Breach.SOLVED || result == Breach.FAILED) drawOutcome(g);
        g.pose().popPose();
    }

    private void drawTimer(GuiGraphics g, float partialTicks) {
        int boxTop = top + TITLE;
        ui.title(g, font, label("time"), left - INSET, top);
        ui.panel(g, left, boxTop, matrixSide, ROW);
        float total = puzzle.seconds() * 20f;
        // Before the first pick the full time shows. While running, the partial tick is subtracted
        // so the display counts smoothly between ticks. Example: ticks 100 and partialTicks 0.5
        // give 99.5, shown as 4.98.
        float remaining = ticks < 0 ? total : Math.max(0, ticks - (result == Breach.RUNNING ? partialTicks : 0));
        String seconds = String.format(Locale.ROOT, "%.2f", remaining / 20f);
        ui.text(g, font, seconds, left + PAD, boxTop + PAD, WHITE);
        // The bar shares the box's content row: between the countdown and the right padding.
        int barLeft = left + PAD + font.width("00.00") + PAD;
        float fill = remaining / total;
        // Below a quarter of the total time the bar switches to the fail colour.
        ui.bar(g, barLeft, boxTop + PAD + 3, left + matrixSide - PAD - barLeft, fill,
                fill < LOW_TIME ? PonderUi.FAIL.getFirst().getRGB() : PonderUi.ACCENT);
    }

    private void drawBuffer(GuiGraphics g) {
        int boxTop = top + TITLE;
        ui.title(g, font, label("buffer"), right - INSET, top);
        ui.panel(g, right, boxTop, rightWidth, ROW);
        for (int slot = 0; slot < puzzle.buffer(); slot++) {
            int x = right + PAD + slot * CELL;
            boolean filled = slot < picks.size();
            // Slots are centred vertically in the row: (24 - 18) / 2 = 3 pixels down.
            ui.box(g, x, boxTop + (ROW - SLOT) / 2, SLOT, SLOT,
                    ui.edge("slot" + slot, false, false, true, filled ? PonderUi.FRAME_HIGHLIGHT : PonderUi.FRAME, PonderUi.HOVER),
                    PonderUi.BACKGROUND, 0);
            // A filled slot shows the code of the picked cell, not its index.
            if (filled) code(g, puzzle.cell(picks.get(slot)), x, boxTop + (ROW - SLOT) / 2, SLOT, WHITE);
        }
    }

    private void drawMatrix(GuiGraphics g, int hovered) {
        int boxTop = matrixTop();
        int n = puzzle.size();
        int gridLeft = left + PAD, gridTop = boxTop + PAD, span = n * CELL - 2;
        ui.title(g, font, label("matrix"), left - INSET, boxTop - TITLE);
        ui.panel(g, left, boxTop, matrixSide, matrixSide);

        // Nothing is clickable once the result is decided or every buffer slot is used.
        boolean open = result == Breach.RUNNING && picks.size() < puzzle.buffer();
        if (open) {
            // The active line runs the whole side of the open matrix.
            int track = puzzle.line(picks);
            Couple<Color> keep = ui.edge("line", false, true, true);
            // rowTurn decides whether the track is a full-width row or a full-height column; it is
            // drawn before the cells so their text sits over it.
            if (puzzle.rowTurn(picks)) ui.box(g, gridLeft, gridTop + track * CELL, span, BOX, keep, PonderUi.BACKGROUND, 0);
            else ui.box(g, gridLeft + track * CELL, gridTop, BOX, span, keep, PonderUi.BACKGROUND, 0);
        }
        for (int i = 0; i < n * n; i++) {
            // Same row-major layout as cellAt, so i matches the hovered index.
            int x = gridLeft + i % n * CELL, y = gridTop + i / n * CELL;
            boolean used = picks.contains(i);
            boolean allowed = open && puzzle.allowed(picks, i);
            if (allowed && i == hovered) ui.box(g, x, y, BOX, BOX, ui.edge("cell" + i, true, false, true), PonderUi.BACKGROUND, 0);
            // Colour priority is used, then not allowed, then hovered, then normal; used cells
            // also show "[ ]" in place of their code.
            int color = used ? PonderUi.FAINT : !allowed ? PonderUi.DARKER : i == hovered ? WHITE : PonderUi.TEXT;
            code(g, used ? "[ ]" : puzzle.cell(i), x, y, BOX, color);
        }
    }

    private void drawSequence(GuiGraphics g, int hovered, float partialTicks) {
        int boxTop = matrixTop();
        int length = puzzle.sequence().length;
        int matched = puzzle.matched(picks);
        ui.title(g, font, label("sequence"), right - INSET, boxTop - TITLE);
        // The height fits the bypass label line plus one row of step slots; the frame colour
        // reflects the final result.
        ui.box(g, right, boxTop, rightWidth, PAD + LINE + 2 + SLOT + PAD,
                result == Breach.SOLVED ? PonderUi.SUCCESS : result == Breach.FAILED ? PonderUi.FAIL : PonderUi.FRAME,
                PonderUi.BACKGROUND, 2);
        ui.text(g, font, label("bypass"), right + PAD, boxTop + PAD, result == Breach.SOLVED ? WHITE : PonderUi.TEXT);

        // The next step glows only when the hovered cell would advance the sequence.
        boolean next = result == Breach.RUNNING && matched < length && hovered >= 0
                && puzzle.allowed(picks, hovered) && puzzle.grid()[hovered] == puzzle.sequence()[matched];
        // Fractional during the slide; each step's x is rounded only after the offset is added.
        float offset = slide.getValue(partialTicks);
        for (int i = 0; i < length; i++) {
            int x = Math.round(right + PAD + (offset + i) * CELL);
            int y = boxTop + PAD + LINE + 2;
            // A solved puzzle marks every step done, whatever matched reports.
            boolean done = i < matched || result == Breach.SOLVED;
            boolean aimed = next && i == matched;
            ui.box(g, x, y, SLOT, SLOT, done ? PonderUi.FRAME_HIGHLIGHT : aimed ? PonderUi.HOVER : PonderUi.IDLE, PonderUi.BACKGROUND, 0);
            code(g, puzzle.step(i), x, y, SLOT, done || aimed ? WHITE : PonderUi.TEXT);
        }
    }

    private void drawOutcome(GuiGraphics g) {
        Component text = label(result == Breach.SOLVED ? "solved" : "failed");
        // The banner is the text plus two PAD on each side and one cell tall, centred over the
        // matrix panel.
        int width = font.width(text) + PAD * 4, height = BOX;
        int x = left + (matrixSide - width) / 2;
        int y = matrixTop() + (matrixSide - height) / 2;
        g.pose().pushPose();
        // Raised by OUTCOME_Z so it draws over the matrix text.
        g.pose().translate(0, 0, OUTCOME_Z);
        ui.box(g, x, y, width, height, result == Breach.SOLVED ? PonderUi.SUCCESS : PonderUi.FAIL, PonderUi.FLAT, 2);
        ui.centered(g, font, text, x + width / 2, y + PAD - 2, WHITE);
        g.pose().popPose();
    }

    /** Draws a pick centered in its cell. */
    private void code(GuiGraphics g, String text, int x, int y, int size, int color) {
        // The +1 rounds odd leftovers to the right, and (size - 8) / 2 centres an 8-pixel line;
        // for SLOT 18 the text starts 5 pixels down.
        ui.text(g, font, text, x + (size - font.width(text) + 1) / 2, y + (size - 8) / 2, color);
    }

    private void sound(SoundEvent sound, float pitch) {
        // UI sounds play at volume 0.6 with the given pitch.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, 0.6f));
    }

    /**
     * CELL is BOX plus a 2-pixel gap; buffer and sequence slots are SLOT wide on the same CELL
     * spacing.
     */
    private static final int CELL = 22, BOX = 20, SLOT = 18;
    private static final int PAD = 8, GAP = 12, ROW_GAP = 8, LABEL = 18, LINE = 12, TITLE = 18, INSET = 3;
    private static final int ROW = 24, CLOSE_TICKS = 24, OUTCOME_Z = 200;
    /**
     * -1 is 0xFFFFFFFF, opaque white in ARGB.
     */
    private static final int WHITE = -1;
    /**
     * Fraction of the total time below which the timer bar warns.
     */
    private static final float LOW_TIME = .25f;
}
