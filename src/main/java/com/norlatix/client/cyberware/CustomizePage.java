/*
 * Runs the hardware page of the cyberware screen: a row list of the HUD entry, optics and each
 * tintable implant, a turntable preview of the selected one, a grid of part and display-toggle
 * chips, one editor and three reset buttons. The selection is two indexes, selectedImplant into
 * ROWS and selectedPart into that implant's parts, and the chips, editor position and editor
 * target are all derived from them each time they are needed. Edits change the local colors and
 * display snapshots at once and send SetColor or SetDisplay packets to the server. init must load
 * the player's data first; otherwise the page works on the EMPTY snapshots. Each input method
 * offers the event to the row list, turntable, chips, editor and reset buttons in a fixed order
 * and stops at the first that takes it.
 */
package com.norlatix.client.cyberware;

import com.norlatix.body.CyberLimbs;
import com.norlatix.client.hud.HudEditorScreen;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.EyeLayout;
import com.norlatix.cyberware.Implant;
import com.norlatix.cyberware.ImplantColors;
import com.norlatix.cyberware.ImplantDisplay;
import com.norlatix.cyberware.ImplantEffects;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.PlayerData;
import com.norlatix.cyberware.SandevistanImplant;
import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.gui.AllIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The hardware page: implant rows on the left, the turntable preview, and the part chips
 * with their colour or eye editor and the reset buttons.
 */
final class CustomizePage {
    /**
     * Left edge shared by the chip grid, the editor and the first two reset buttons.
     */
    private static final int PARTS_X = 250;
    /**
     * Chips are 80 wide in two columns 88 apart, leaving an 8-pixel gutter; HEAD_SIZE is the
     * optics head's base size before zoom and screen scale.
     */
    private static final int CHIP_W = 80, CHIP_STEP = 88, HEAD_SIZE = 115;
    /**
     * OPTICS is the row id that takes separate branches from ImplantColors implants; EYES is its
     * one untinted part, edited by the EyeEditor instead of the colour editor.
     */
    private static final String OPTICS = "eye_overlay", EYES = "eyes";
    private static final int TICK_BOX = 0xFF1A1714;
    private static final float TICK_SCALE = 0.75f;

    /**
     * Bit flags in on-screen order; toggles() keeps the ones the selected implant allows, and a
     * click XORs the flag into that implant's display value.
     */
    private static final List<Integer> TOGGLES = List.of(ImplantDisplay.HIDDEN, ImplantDisplay.NO_GLINT);

    /**
     * Index here equals selectedImplant, with optics always at index 0.
     */
    private static final List<String> ROWS =
            Stream.concat(Stream.of(OPTICS), ImplantColors.IMPLANTS.stream()).toList();

    /**
     * Each overlay id in enum order, then EYES, so EYES is always the last optics part.
     */
    private static final List<String> OPTICS_PARTS =
            Stream.concat(Stream.of(EyeLayout.Overlay.values()).map(overlay -> overlay.id), Stream.of(EYES)).toList();

    /**
     * The index is the reset scope: 0 the selected part, 1 every part of the selected implant, 2
     * every part of every row; reset and resetButton both key on it.
     */
    private static final String[] RESETS = {
            "screen.norlatix.reset_part", "screen.norlatix.reset_parts", "screen.norlatix.reset_all"
    };

    private final CyberwareScreen screen;
    private final PonderUi ui;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final Font font = minecraft.font;

    private final RowList list;
    private final ColorEditor editor;
    private final EyeEditor eyes;
    /**
     * Starts facing optics because selectedImplant starts at 0.
     */
    private final Turntable view = new Turntable(ImplantPreview.defaultYaw(ROWS.getFirst()));
    /**
     * part() clamps selectedPart to the last part, so an out-of-range value falls back to that
     * part.
     */
    private int selectedImplant, selectedPart;
    /**
     * Start of the non-optics preview animation clock.
     */
    private long implantShownAt = System.currentTimeMillis();
    /**
     * Local snapshot, replaced through with() on each edit so the page shows changes before any
     * server reply.
     */
    private ImplantColors colors = ImplantColors.EMPTY;
    private ImplantDisplay display = ImplantDisplay.EMPTY;

    CustomizePage(CyberwareScreen screen, PonderUi ui) {
        this.screen = screen;
        this.ui = ui;
        this.list = new RowList(screen, ui, "hw:");
        this.editor = new ColorEditor(screen, ui);
        this.eyes = new EyeEditor(screen, ui);
    }

    /** Pulls this character's tints, toggles and eye layout. */
    void init() {
        LocalPlayer player = minecraft.player;
        // Without a player the snapshots keep their previous values, EMPTY on first use.
        if (player == null) return;
        colors = player.getData(PlayerData.IMPLANT_COLORS);
        display = player.getData(PlayerData.IMPLANT_DISPLAY);
        eyes.init(player.getData(PlayerData.EYE_LAYOUT));
    }

    void restart() {
        // Restarts the preview clock so the current implant's animation plays from its start
        // again.
        implantShownAt = System.currentTimeMillis();
    }

    /**
     * bob shifts the preview vertically; optics draw a head with the selected overlay, other
     * implants their own model.
     */
    void renderPreview(GuiGraphics g, float bob) {
        Turntable.clip(g, screen);
        if (implant().equals(OPTICS)) {
            // Milliseconds modulo one hour, divided by 50, give a looping time in 50 ms steps from
            // 0 up to 72000.
            ImplantPreview.head(g, eyes.layout(), overlay(), overlay().color(colors),
                    screen.sx(Turntable.CENTER_X), screen.sy(Turntable.CENTER_Y) + bob, HEAD_SIZE * view.shownZoom() * screen.scale, view.yaw, view.pitch,
                    System.currentTimeMillis() % 3_600_000L / 50f);
        } else {
            // Time starts a quarter second negative; for example 1500 ms after selection it is 1.5
            // - 0.25 = 1.25.
            ImplantPreview.render(g, implant(), colors, screen.sx(Turntable.CENTER_X),
                    screen.sy(Turntable.CENTER_Y) + bob, 150f * view.shownZoom() * screen.scale, view.yaw, view.pitch,
                    (System.currentTimeMillis() - implantShownAt) / 1000f - 0.25f);
        }
        // Ends the clipping begun for the preview so later drawing is not cut to the turntable.
        g.disableScissor();
    }

    boolean click(double sx, double sy, double mx, double my) {
        if (list.click(mx, my, this::select)) return true;
        if (Turntable.over(mx, my)) { view.press(sx, sy); return true; }

        List<String> parts = parts();
        List<Integer> toggles = toggles();
        int chips = parts.size() + toggles.size();
        // Chips are numbered parts first, then toggles, as draw lays them out; the hit box extends
        // 2 pixels past each side of the 80x16 chip.
        for (int i = 0; i < chips; i++) {
            int cx = chipX(i), cy = chipY(i);
            if (!CyberwareScreen.inside(mx, my, cx - 2, cy - 2, cx + CHIP_W + 2, cy + 18)) continue;
            ui.press("part:" + i);
            if (i < parts.size()) {
                selectedPart = i;
            } else {
                String implant = implant();
                // XOR flips only this flag: a value of 0 with HIDDEN clicked becomes HIDDEN, and a
                // second click clears it again.
                display = display.with(implant, display.get(implant) ^ toggles.get(i - parts.size()));
                PacketDistributor.sendToServer(
                        new ImplantPackets.SetDisplay(implant, display.get(implant)));
            }
            return true;
        }

        // Only one editor is live: the eye editor for EYES, otherwise the colour editor with the
        // current target, which is null when there is no tintable part.
        if (eyesPart()
                ? eyes.click(mx, my, PARTS_X, editorY())
                : editor.click(mx, my, PARTS_X, editorY(), target())) return true;

        for (int k = 0; k < RESETS.length; k++) {
            int[] b = resetButton(k);
            // The hit width follows the translated label, so the box matches the drawn button in
            // every language.
            int w = CyberwareScreen.textButtonWidth(font, Component.translatable(RESETS[k]));
            if (CyberwareScreen.inside(mx, my, b[0] - 2, b[1] - 2, b[0] + w + 2, b[1] + 14)) {
                ui.press("reset:" + k);
                reset(k);
                return true;
            }
        }
        return false;
    }

    boolean scroll(double mx, double my, double amount) {
        if (list.scroll(mx, my, amount)) return true;
        // Zoom only applies over the turntable; scrolls elsewhere go unhandled.
        if (!Turntable.over(mx, my)) return false;
        view.zoom(amount);
        return true;
    }

    boolean drag(double sx, double sy, double mx, double my) {
        // Short-circuits, so the first control that reports a drag takes it and the rest are not
        // called.
        return list.drag(my)
                || editor.drag(mx, PARTS_X, target())
                || eyes.drag(mx, my, PARTS_X, editorY())
                || view.drag(sx, sy);
    }

    boolean release(double mx, double my) {
        // When an editor consumes the release, the turntable and list are not released here.
        if (editor.release(mx, PARTS_X, target()) || eyes.release(mx, my, PARTS_X, editorY())) return true;
        view.release();
        return list.release();
    }

    /** Tears down any open drag when the page loses focus, so controls can't stay hot off-page. */
    void leave() {
        editor.finish(target());
        eyes.finish();
        view.release();
        list.release();
    }

    List<Component> draw(GuiGraphics g, double mx, double my) {
        String implant = implant();
        screen.title(g, Component.translatable("screen.norlatix.hardware"), 16, 30, false);
        // First row opens the HUD editor, the rest are the implants.
        List<RowList.Row> rows = new ArrayList<>();
        // The HUD row takes list index 0, which is why the highlighted row is selectedImplant + 1.
        rows.add(new RowList.Row(AllItems.GOGGLES.asStack(),
                Component.translatable("screen.norlatix.hud"), Component.empty(), 0));
        ROWS.forEach(id -> rows.add(row(id)));
        List<Component> tooltip = list.draw(g, mx, my, rows, selectedImplant + 1);
        Turntable.frame(g, ui, font);

        // Body parts
        screen.title(g, Component.translatable("screen.norlatix.parts"), PARTS_X + 2, 30, false);
        List<String> parts = parts();
        for (int i = 0; i < parts.size(); i++) {
            int x = chipX(i), y = chipY(i);
            boolean selected = i == selectedPart;
            boolean hover = CyberwareScreen.inside(mx, my, x - 2, y - 2, x + CHIP_W + 2, y + 18);
            ui.box(g, x, y, CHIP_W, 16, selected ? PonderUi.FRAME_HIGHLIGHT : ui.edge("part:" + i, hover, false, true),
                    PonderUi.BACKGROUND, 0);
            // EYES has no colour, so it gets no swatch and its label starts at 4 instead of 18.
            boolean tinted = !parts.get(i).equals(EYES);
            if (tinted) {
                // Forces full alpha onto the stored RGB before the UI's own alpha is applied.
                g.fill(x + 3, y + 3, x + 13, y + 13, ui.alpha(0xFF000000 | currentColor(implant, parts.get(i))));
                g.renderOutline(x + 2, y + 2, 12, 12, ui.alpha(0x60FFEEDD));
            }
            ui.text(g, font, Component.translatable("screen.norlatix.part." + implant + "." + parts.get(i)),
                    x + (tinted ? 18 : 4), y + 4, selected || hover ? CyberwareScreen.WHITE : PonderUi.TEXT);
            // A small brass corner marker flags parts that differ from their defaults.
            if (changed(implant, parts.get(i))) g.fill(x + CHIP_W - 4, y + 2, x + CHIP_W - 2, y + 4, ui.alpha(CyberwareScreen.BRASS));
        }

        // Display toggles: the tick shows while the implant's flag is clear.
        List<Integer> toggles = toggles();
        for (int k = 0; k < toggles.size(); k++) {
            // Toggle chips continue the part numbering so they share the grid and the "part:" ids
            // that click uses.
            int i = parts.size() + k;
            int x = chipX(i), y = chipY(i);
            int flag = toggles.get(k);
            boolean hover = CyberwareScreen.inside(mx, my, x - 2, y - 2, x + CHIP_W + 2, y + 18);
            ui.box(g, x, y, CHIP_W, 16, ui.edge("part:" + i, hover, false, true), PonderUi.BACKGROUND, 0);
            g.fill(x + 3, y + 3, x + 13, y + 13, ui.alpha(TICK_BOX));
            g.renderOutline(x + 2, y + 2, 12, 12, ui.alpha(0x60FFEEDD));
            // The tick shows when the flag is clear; with HIDDEN clear the model row is ticked.
            if (!display.has(implant, flag)) {
                g.pose().pushPose();
                g.pose().translate(x + 2, y + 2, 0);
                g.pose().scale(TICK_SCALE, TICK_SCALE, 1);
                AllIcons.I_CONFIRM.render(g, 0, 0);
                g.pose().popPose();
            }
            ui.text(g, font, toggleLabel(flag), x + 18, y + 4, hover ? CyberwareScreen.WHITE : PonderUi.TEXT);
        }

        // Editor
        if (eyesPart()) eyes.draw(g, mx, my, PARTS_X, editorY());
        else editor.draw(g, mx, my, PARTS_X, editorY(), target());

        for (int k = 0; k < RESETS.length; k++) {
            int[] b = resetButton(k);
            ui.textButton(g, font, "reset:" + k, Component.translatable(RESETS[k]), b[0], b[1], mx, my, false, false);
        }
        return tooltip;
    }

    private RowList.Row row(String id) {
        ItemStack item = implantItem(id);
        boolean in = installedImplant(id);
        // Cyber limbs and optics use fixed translated names; other implants use their item's hover
        // name.
        return new RowList.Row(item,
                id.equals("cyber_limbs") || id.equals(OPTICS)
                        ? Component.translatable(id.equals(OPTICS) ? "screen.norlatix.optics" : "screen.norlatix.cyber_limbs")
                        : item.getHoverName(),
                Component.translatable(in ? "screen.norlatix.installed" : "screen.norlatix.not_installed"),
                in ? CyberwareScreen.INSTALLED : PonderUi.FAINT);
    }

    private void select(int row) {
        // Row 0 opens the HUD editor with this screen as parent and leaves the selection
        // unchanged.
        if (row == 0) { minecraft.setScreen(new HudEditorScreen(screen)); return; }
        int i = row - 1;
        // The clock and zoom reset only on a change of implant; reselecting the same row still
        // resets the part and yaw.
        if (i != selectedImplant) { implantShownAt = System.currentTimeMillis(); view.resetZoom(); }
        selectedImplant = i;
        selectedPart = 0;
        view.face(ImplantPreview.defaultYaw(implant()));
    }

    private void reset(int k) {
        String implant = implant();
        if (k == 0) {
            String part = part();
            // With no parts, a part reset does nothing.
            if (part != null) resetPart(implant, part);
            return;
        }
        // Scope 1 visits the selected implant, scope 2 every row; optics use OPTICS_PARTS, others
        // ImplantColors.PARTS, and resetPart skips parts that are already at default.
        for (String each : k == 1 ? List.of(implant) : ROWS)
            for (String part : each.equals(OPTICS) ? OPTICS_PARTS : ImplantColors.PARTS) resetPart(each, part);
    }

    private void resetPart(String implant, String part) {
        // Only acts on a changed part, so unchanged parts send no packets; a colour reset writes
        // -1 and commits it.
        if (part.equals(EYES)) {
            if (!eyes.layout().equals(EyeLayout.DEFAULT)) eyes.reset();
        } else if (colors.get(implant, part) != null) {
            setColor(implant, part, -1, true);
        }
    }

    private boolean changed(String implant, String part) {
        // Uses the same test as resetPart, so the marker shows exactly where a reset would act.
        return part.equals(EYES) ? !eyes.layout().equals(EyeLayout.DEFAULT) : colors.get(implant, part) != null;
    }

    private boolean eyesPart() { return EYES.equals(part()); }

    private EyeLayout.Overlay overlay() {
        String part = part();
        // Falls back to NETRUNNING when no part is selected or the part is not an overlay id, such
        // as EYES.
        EyeLayout.Overlay overlay = part == null ? null : EyeLayout.Overlay.byId(part);
        return overlay != null ? overlay : EyeLayout.Overlay.NETRUNNING;
    }

    private ColorEditor.Target target() {
        String implant = implant();
        String part = part();
        // Null for EYES or when there are no parts; the anonymous target holds the implant and
        // part it was built with, so it keeps editing those even after the selection moves.
        return part == null || part.equals(EYES) ? null : new ColorEditor.Target() {
            @Override public int color() { return currentColor(implant, part); }
            @Override public int original() { return defaultColor(implant, part); }
            @Override public void set(int rgb, boolean commit) { setColor(implant, part, rgb, commit); }
        };
    }

    private static ItemStack implantItem(String implant) {
        return switch (implant) {
            case "sandevistan" -> CyberwareItems.SANDEVISTAN.toStack();
            case "mantis_blades" -> CyberwareItems.MANTIS_BLADES.toStack();
            case "gorilla_arms" -> CyberwareItems.GORILLA_ARMS.toStack();
            case "projectile_launch_system" -> CyberwareItems.PROJECTILE_LAUNCH_SYSTEM.toStack();
            case "extendo_grip" -> AllItems.EXTENDO_GRIP.asStack();
            case "cyber_limbs" -> CyberwareItems.CYBER_ARM.toStack();
            case OPTICS -> Implant.KIROSHI_OPTICS.stack();
            // Any id not listed maps to the monowire item.
            default -> CyberwareItems.MONOWIRE.toStack();
        };
    }

    private boolean installedImplant(String implant) {
        LocalPlayer player = minecraft.player;
        // Without a player nothing counts as installed.
        if (player == null) return false;

        ItemStack item = implantItem(implant);
        // Cyber limbs count when the installed value is nonzero; arm implants match any installed
        // stack of the same item.
        if (implant.equals("cyber_limbs")) return CyberLimbs.get(player).installed() != 0;
        if (implant.equals(OPTICS)) return ImplantEffects.hasOptics(player);
        return implant.equals("sandevistan")
                ? SandevistanImplant.has(player, CyberwareItems.SANDEVISTAN)
                : ArmImplants.has(player, stack -> ItemStack.isSameItem(stack, item));
    }

    private String implant() { return ROWS.get(selectedImplant); }
    private List<String> parts() { return parts(implant()); }
    private static List<String> parts(String implant) {
        return implant.equals(OPTICS) ? OPTICS_PARTS : ImplantTint.parts(implant);
    }
    /**
     * Null when the implant has no parts; otherwise the index is clamped to the last part.
     */
    private String part() { List<String> parts = parts(); return parts.isEmpty() ? null : parts.get(Math.min(selectedPart, parts.size() - 1)); }
    private int currentColor(String implant, String part) {
        // A stored override wins; otherwise the implant's default colour is used.
        Integer c = colors.get(implant, part);
        return c != null ? c : defaultColor(implant, part);
    }
    private static int defaultColor(String implant, String part) {
        return implant.equals(OPTICS) ? EyeLayout.Overlay.byId(part).color : ImplantTint.defaultColor(implant, part);
    }
    /**
     * Even indexes go in the left column and odd in the right, rows 22 apart from y 46; for
     * example i = 3 gives x 338, y 68.
     */
    private static int chipX(int i) { return PARTS_X + i % 2 * CHIP_STEP; }
    private static int chipY(int i) { return 46 + i / 2 * 22; }
    /**
     * Rounds the chip count up to whole rows: 3 parts and 2 toggles make 5 chips, (5 + 1) / 2 = 3
     * rows, so y = 46 + 66 + 6 = 118.
     */
    private int editorY() { return 46 + (parts().size() + toggles().size() + 1) / 2 * 22 + 6; }
    private int[] resetButton(int k) {
        // All resets sit at y 216; reset-all is at the far left, and the implant reset follows the
        // part reset with an 8-pixel gap.
        if (k == 2) return new int[]{14, 216};
        int x = PARTS_X;
        if (k == 1) x += CyberwareScreen.textButtonWidth(font, Component.translatable(RESETS[0])) + 8;
        return new int[]{x, 216};
    }

    /** The toggles this implant supports, in their on-screen order. */
    private List<Integer> toggles() {
        int allowed = ImplantDisplay.allowed(implant());
        // allowed is a bitmask; filtering keeps the TOGGLES order.
        return TOGGLES.stream().filter(t -> (allowed & t) != 0).toList();
    }

    private static Component toggleLabel(int toggle) {
        // Any flag other than HIDDEN is labelled as glint.
        return Component.translatable("screen.norlatix.display."
                + (toggle == ImplantDisplay.HIDDEN ? "model" : "glint"));
    }

    private void setColor(String implant, String part, int rgb, boolean commit) {
        String key = ImplantColors.key(implant, part);
        // The snapshot updates on every call, but the server hears only committed values, so
        // previews between commits stay local.
        colors = colors.with(key, rgb);
        if (commit) PacketDistributor.sendToServer(new ImplantPackets.SetColor(key, rgb));
    }
}
