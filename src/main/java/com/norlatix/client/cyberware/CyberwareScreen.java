/*
 * Drives a non-pausing cyberware menu drawn on a fixed virtual canvas that init() fits to the
 * window: render translates and scales the pose by ox, oy and scale, and vx/vy map the mouse back
 * into that space so hit tests use the same numbers as drawing. A Page value picks which drawer
 * runs. On the Cyberware page a null focus shows the socket overview, and a category id shows a
 * focus view in which four chasers ease a second player preview toward a per-category View.
 * Clicks, keys and scrolls route by page and focus. Installs, removals and stock requests go to
 * the server as packets, while drawing reads client-side caches.
 */
package com.norlatix.client.cyberware;

import com.norlatix.client.netrunning.DeckPage;
import com.norlatix.cyberware.ArmImplants;
import com.norlatix.cyberware.CyberwareCapacity;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.cyberware.ImplantCategory;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.cyberware.QuantumTuner;
import com.norlatix.cyberware.QuantumTunerState;
import com.norlatix.cyberware.SandevistanImplant;
import com.norlatix.extendo.ExtendoGrip;
import com.norlatix.humanity.Humanity;
import com.norlatix.humanity.HumanityRules;
import com.norlatix.humanity.HumanityState;
import com.norlatix.netrunning.Netrunning;
import com.norlatix.surgery.Surgery;
import com.norlatix.surgery.SurgeryPackets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.enums.PonderGuiTextures;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * The cyberware computer — one screen, pages up top: Cyberware, Body,
 * Customize, and Deck when a deck is installed. Cyberware is a focus flow:
 * pick a socket, the body turns and zooms toward it, a model viewer takes the
 * right side, and a remove button plus a stock grid of matching installables
 * fill the left. Swapping an install is one click of its replacement.
 */
public final class CyberwareScreen extends Screen {
    /**
     * Width of the virtual canvas that every coordinate drawn inside the scaled pose uses;
     * toCanvas converts CyberwareMenuLayout plan units into it.
     */
    static final int W = CyberwareMenuLayout.CANVAS_WIDTH;
    static final int H = 240;

    /**
     * Declaration order is tab order. pages() drops DECK when no deck is installed, and the Tab
     * key cycles through that filtered list.
     */
    private enum Page { CYBERWARE, BODY, CUSTOMIZE, DECK }

    /** Category order for cycling the focus view. */
    private static final List<String> ORDER = List.of(
            "frontal_cortex", "operating_system", "arms", "face", "skeleton",
            "hands", "nervous_system", "circulatory_system",
            "integumentary_system", "legs");
    /**
     * Colours are packed ARGB ints, alpha byte first, so 0xFF means fully opaque.
     */
    static final int WHITE = 0xFFFFFFFF;
    static final int BRASS = 0xFFE1BE78;
    static final int INSTALLED = 0xFF8FC27A;

    // ── shared theme & layout ──────────────────────────────────────────
    static final Couple<Color> EMPTY = Couple.create(new Color(0x50909090, true),
            new Color(0x18909090, true)).map(Color::setImmutable);
    /**
     * Drawn behind empty sockets, while filled sockets use PonderUi.BACKGROUND; VIEW_BACKGROUND
     * fills the focus view's model viewer box.
     */
    static final Color EMPTY_BACKGROUND = new Color(0x88000000, true).setImmutable();
    static final Color VIEW_BACKGROUND = new Color(0x48000000, true).setImmutable();

    /**
     * The screen that onClose returns to, so closing this menu reopens whatever opened it.
     */
    private final Screen parent;
    private final PonderUi ui = new PonderUi();
    private final CyberwarePlayerPreview preview = new CyberwarePlayerPreview();
    /**
     * Starts on Cyberware; show() is the only place in this class that changes it, which keeps
     * Customize's restart and leave hooks paired.
     */
    private Page page = Page.CYBERWARE;
    /**
     * Null means the socket overview; otherwise it holds the category id of the open focus view,
     * one of the ORDER entries when reached through the sockets.
     */
    private String focus;
    /**
     * Selected socket within the focused category. openFocus clamps it to the group's count, and
     * drawFocus caps it again every frame.
     */
    private int focusIndex;
    /**
     * Stock grid scroll in whole rows. mouseScrolled may push it out of range, and drawFocus
     * clamps it on the next frame.
     */
    private int stockScroll;
    /**
     * Only increments while the player sits in a surgery seat, because onChair() short-circuits
     * before it; the post-increment sends a request on the first tick and then every 20th.
     */
    private int stockTimer;
    /**
     * Facing the focus preview was last turned to, 0 for front or 180 for behind, so openFocus can
     * rotate by the difference and keep any drag the player added.
     */
    private float focusYaw;
    /**
     * Separate from the overview preview so that spinning the focused body does not change the
     * overview or Body page facing.
     */
    private final CyberwarePlayerPreview focusPreview = new CyberwarePlayerPreview();
    /**
     * Runs from 0, the overview placement, to 1, fully inside the model viewer; renderBody lerps
     * centre and clip box by it.
     */
    private final LerpedFloat slide = chaser(0);
    /**
     * Multiplier on the body's drawn height; 1 matches the overview size.
     */
    private final LerpedFloat zoom = chaser(1);
    /**
     * Vertical look offset in body heights. Starting at OVERVIEW_HEIGHT puts the body's feet
     * exactly where the overview draws them.
     */
    private final LerpedFloat lookHeight = chaser(OVERVIEW_HEIGHT);
    /**
     * Sideways look offset as a fraction of body size; its sign picks the right or left arm.
     */
    private final LerpedFloat lookSide = chaser(0);
    /**
     * Screen pixels per canvas unit, set in init and read by sx/sy and the Body and Customize
     * pages.
     */
    float scale;
    /**
     * Screen position of the canvas origin, applied as the pose translation in render and undone
     * in vx/vy.
     */
    private int ox, oy;
    static final float ZOOM_MIN = 0.6f, ZOOM_MAX = 2.6f;

    /**
     * BodyPage receives the same preview as the Cyberware overview, so a spin on one of those
     * pages carries over to the other.
     */
    private final BodyPage body = new BodyPage(this, ui, preview);
    private final CustomizePage customize = new CustomizePage(this, ui);

    /** When the arms column was opened, for the entrance animation. */
    private long armsOpenedAt;

    /**
     * Builds an eased value that starts at value and is already chasing it, so tickChaser leaves
     * it still until aim or openFocus sets a new target at GLIDE speed with exponential easing.
     */
    private static LerpedFloat chaser(float value) {
        return LerpedFloat.linear().startWithValue(value)
                .chase(value, GLIDE, LerpedFloat.Chaser.EXP);
    }

    /**
     * Keeps the caller's screen so onClose can restore it instead of dropping to the game.
     */
    public CyberwareScreen(Screen parent) {
        super(Component.translatable("screen.norlatix.cyberware"));
        this.parent = parent;
    }

    /**
     * Left empty, so opening the screen gives no widget keyboard focus.
     */
    @Override
    protected void setInitialFocus() {}

    /**
     * Runs on open and on every resize; offset and scale are recomputed together so the draw
     * transform and the vx/vy inverse stay in agreement.
     */
    @Override
    protected void init() {
        // fit supplies only the offset; the scale comes from canvasScale below for the same window
        // size.
        var layout = com.norlatix.client.cyberware.CyberwareMenuLayout.fit(width, height);
        scale = com.norlatix.client.cyberware.CyberwareMenuLayout.canvasScale(width, height);
        ox = (int) layout.offsetX();
        oy = (int) layout.offsetY();
        customize.init();
    }

    /**
     * Advances the UI animation, the four chasers and the periodic stock refresh once per game
     * tick.
     */
    @Override
    public void tick() {
        super.tick();
        ui.tick();
        // The chasers only step here, at tick rate; render reads them with partialTick so motion
        // stays smooth between ticks.
        for (LerpedFloat f : List.of(slide, zoom, lookHeight, lookSide)) f.tickChaser();
        // At 20 ticks per second this asks the server for stock about once per second while
        // seated, and sends nothing while standing.
        if (onChair() && stockTimer++ % 20 == 0) {
            PacketDistributor.sendToServer(new SurgeryPackets.StockRequest());
        }
    }

    /** Not a pause screen: the world keeps running while it is open. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Also reached from keyPressed when the open key or the inventory key is pressed.
     */
    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    /** Open pages for the tab strip — the deck only with a deck installed. */
    private List<Page> pages() {
        var player = minecraft.player;
        // Evaluated on every call, so render notices a deck removed while its tab is open.
        boolean deck = player != null && Netrunning.installed(player);
        return Arrays.stream(Page.values())
                .filter(p -> p != Page.DECK || deck)
                .toList();
    }

    /**
     * Switches page and clears focus, so any switch, even to Cyberware itself, lands on the socket
     * overview.
     */
    private void show(Page next) {
        // New page or leaving the focus view: replay the pop-in.
        if (next != page || focus != null) ui.restart();
        // Entering Customize restarts it; leaving it lets it clean up.
        if (next == Page.CUSTOMIZE && next != page) customize.restart();
        // Both Customize checks compare against the old page, which is why page is assigned only
        // after them.
        if (page == Page.CUSTOMIZE && next != page) customize.leave();
        page = next;
        focus = null;
    }

    /** Virtual-resolution pointer for hit detection. */
    private double vx(double x) { return (x - ox) / scale; }
    /**
     * Inverse of the render transform: with oy 20 and scale 2, screen y 120 maps to canvas y 50.
     */
    private double vy(double y) { return (y - oy) / scale; }

    /** Virtual → screen, for 3D preview placement. */
    float sx(double x) { return ox + (float) x * scale; }
    /**
     * The 3D previews are drawn after the canvas pose is popped, so they need screen coordinates:
     * canvas y 50 with oy 20 and scale 2 gives 120.
     */
    float sy(double y) { return oy + (float) y * scale; }

    /**
     * Gates the stock refresh, the stock grid, the remove button and installs: all of these need
     * the player riding a SurgerySeat.
     */
    boolean onChair() {
        return minecraft.player != null
                && minecraft.player.getVehicle() instanceof com.norlatix.surgery.SurgerySeat;
    }

    /**
     * Inclusive on all four edges, so a point on the border counts as inside.
     */
    static boolean inside(double mx, double my, int x0, int y0, int x1, int y1) {
        return mx >= x0 && mx <= x1 && my >= y0 && my <= y1;
    }

    /**
     * Plan units to canvas units: a plan value p becomes p·W/WIDTH, so the plan's full width lands
     * exactly on W.
     */
    private static float toCanvas(double virtual) {
        return (float) (virtual * W / CyberwareMenuLayout.WIDTH);
    }

    /**
     * With a level loaded the world is blurred and a translucent tint laid over it; without one an
     * opaque fill covers the screen.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft.level != null) renderBlurredBackground(partialTick);
        graphics.fill(0, 0, width, height, minecraft.level == null ? 0xFF252722 : 0x780F100D);
    }

    // ── PonderUi helpers ───────────────────────────────────────────────

    void button(GuiGraphics g, String key, int x, int y, int w, int h,
                boolean hover, boolean hot, boolean active, int offset) {
        // key identifies this button to ui.edge; the same string goes to ui.press on a click, for
        // example "nav:0" for the previous-category button.
        ui.box(g, x, y, w, h, ui.edge(key, hover, hot, active), PonderUi.BACKGROUND, offset);
    }

    /**
     * Text width plus 4 px padding each side. Tabs and the remove button use it for both drawing
     * and hit tests, so the two agree.
     */
    static int textButtonWidth(net.minecraft.client.gui.Font font, Component text) {
        return font.width(text) + 8;
    }

    /**
     * Right-aligned titles end at x, with the text drawn at x − w and the streak pointing the
     * other way from x + 6; left-aligned titles start at x.
     */
    void title(GuiGraphics g, Component text, int x, int y, boolean rightAligned) {
        int w = font.width(text);
        if (rightAligned) {
            ui.streak(g, 180, x + 6, y + 4, 14, w + 30);
            ui.text(g, font, text, x - w, y, PonderUi.TEXT);
        } else {
            ui.streak(g, 0, x - 6, y + 4, 14, w + 30);
            ui.text(g, font, text, x, y, PonderUi.TEXT);
        }
    }

    /**
     * Centred on x and lifted to z 200 so the letter stays visible over item icons rendered in the
     * same spot.
     */
    private void cornerLetter(GuiGraphics g, String letter, int x, int y) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 200);
        g.drawString(font, letter, x - font.width(letter) / 2, y,
                ui.alpha(PonderUi.DARKER), true);
        g.pose().popPose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Lets the base screen draw its background and widgets first, beneath all the canvas
        // content.
        super.render(graphics, mouseX, mouseY, partialTick);
        ui.frame(partialTick);
        // The mouse is converted once into canvas units for every hit test in this frame.
        double mx = vx(mouseX);
        double my = vy(mouseY);
        // Deck uninstalled while the page was open: fall back to Cyberware.
        if (!pages().contains(page)) show(Page.CYBERWARE);
        var pose = graphics.pose();
        pose.pushPose();
        // From here until the pops, every draw call uses canvas units.
        pose.translate(ox, oy, 0);
        pose.scale(scale, scale, 1);
        drawTabs(graphics, mx, my);
        ui.rise(graphics);
        // The chrome and humanity gauges appear on both the overview and the focus view; a
        // non-null tooltip from the page content replaces the gauge tooltip.
        List<Component> tooltip = page == Page.CYBERWARE ? drawGauges(graphics, mx, my) : null;
        List<Component> content = switch (this.page) {
            case CYBERWARE -> focus == null
                    ? drawCyberware(graphics, mx, my)
                    : drawFocus(graphics, mx, my);
            case BODY -> body.draw(graphics, mx, my);
            case CUSTOMIZE -> customize.draw(graphics, mx, my);
            case DECK -> DeckPage.draw(graphics, font, ui, mx, my);
        };
        if (content != null) tooltip = content;
        pose.popPose();
        // Popped twice after one visible push here, which balances only while the drawing in
        // between leaves exactly one extra push on the stack.
        pose.popPose();
        // Preview tracks the page's entrance offset so nothing floats alone.
        float rise = (1 - ui.fade()) * 4 * scale;
        // The previews render after the pose pops, so they are placed with sx/sy rather than the
        // canvas transform.
        if (page == Page.CYBERWARE) renderBody(graphics, partialTick, rise);
        if (this.page == Page.BODY) body.renderPreview(graphics, rise);
        // Customize draws on the live player itself (rotatable player model).
        if (this.page == Page.CUSTOMIZE) customize.renderPreview(graphics, rise);
        // Drawn last so the tooltip sits above the tabs, pages and 3D previews.
        PonderUi.tooltip(graphics, font, tooltip, mouseX, mouseY, width, height);
    }

    // ── top page tabs ──────────────────────────────────────────────────

    private void drawTabs(GuiGraphics g, double mx, double my) {
        // Tabs are centred on canvas x 213: with widths 50 and 40 the strip is 98 wide, so the
        // first tab starts at 164 and the second at 222.
        int x = 213 - tabsWidth() / 2;
        for (Page p : pages()) {
            Component text = tabName(p);
            int w = textButtonWidth(font, text);
            boolean on = p == page;
            // The hit area reaches 2 px beyond each side of the box and spans y 4–20 against the
            // drawn 6–18, making small tabs easier to hit.
            boolean hover = inside(mx, my, x - 2, 4, x + w + 2, 20);
            String key = "tab:" + p;
            PonderUi.box(g, x, 6, w, 12,
                    on ? PonderUi.FRAME_HIGHLIGHT : ui.edge(key, hover, false, true),
                    PonderUi.BACKGROUND, 0, 1);
            g.drawString(font, text, x + 4, 8,
                    on || hover ? WHITE : PonderUi.DARKER, false);
            x += w + 8;
        }
    }

    /**
     * Lower-cases the enum name into a translation key, e.g. DECK becomes
     * screen.norlatix.page.deck.
     */
    private Component tabName(Page p) {
        return Component.translatable("screen.norlatix.page."
                + p.name().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Starts at −8 so n tabs add only n − 1 eight-pixel gaps.
     */
    private int tabsWidth() {
        int w = -8;
        for (Page p : pages()) w += textButtonWidth(font, tabName(p)) + 8;
        return w;
    }

    /**
     * Must reproduce drawTabs' geometry exactly, or clicks would land on a different tab than the
     * one drawn.
     */
    private Page tabAt(double mx, double my) {
        int x = 213 - tabsWidth() / 2;
        for (Page p : pages()) {
            int w = textButtonWidth(font, tabName(p));
            if (inside(mx, my, x - 2, 4, x + w + 2, 20)) return p;
            x += w + 8;
        }
        return null;
    }

    // ── health vials (Chrome + Humanity) ───────────────────────────────

    private List<Component> drawGauges(GuiGraphics g, double mx, double my) {
        LocalPlayer player = minecraft.player;
        if (player == null) return null;
        // Hit-test in the 640-wide plan coordinates the vial rectangles use.
        double px = mx * CyberwareMenuLayout.WIDTH / W;
        // The y ratio also uses W over WIDTH so the plan scales uniformly, matching the single
        // scale applied below.
        double py = my * CyberwareMenuLayout.WIDTH / W;
        var amount = com.norlatix.client.cyberware.CyberwareMenuLayout.AMOUNT;
        var toxicity = com.norlatix.client.cyberware.CyberwareMenuLayout.TOXICITY;
        boolean overChrome = amount.contains(px, py);
        boolean overHumanity = toxicity.contains(px, py);
        g.pose().pushPose();
        // Draws in plan units from here, so the vial rectangles from the layout can be used
        // unchanged.
        g.pose().scale((float) W / CyberwareMenuLayout.WIDTH, (float) W / CyberwareMenuLayout.WIDTH, 1);
        int used = CyberwareCapacity.used(player);
        // Flooring the limit at 1 prevents division by zero: 30 used against a limit of 20 gives
        // 150, which vial clamps to a full bar, and it turns red when capacity is enabled.
        int limit = Math.max(1, CyberwareCapacity.limit(player));
        boolean over = CyberwareCapacity.enabled(player) && used > limit;
        double chrome = 100.0 * used / limit;
        vial(g, amount, chrome, 0, chrome, over ? 0xFFCC5555 : BRASS, BRASS, overChrome);
        HumanityState.View view = Humanity.view(player);
        // Permanent humanity left is drawn as the base; temporary strain stacks on top, and the
        // total is their sum.
        double left = HumanityRules.humanity(view.loss());
        boolean episodes = HumanityRules.Stage.of(view.loss()) != HumanityRules.Stage.NONE;
        vial(g, toxicity, left, view.temporary(), left + view.temporary(),
                episodes ? 0xFFFF2E3C : 0xFFC85046, 0x60C85046, overHumanity);
        g.pose().popPose();
        // Chrome hover takes priority if both hit tests pass.
        if (overChrome) return capacityTooltip();
        if (overHumanity) return humanityTooltip(view);
        return null;
    }

    /**
     * Clamps the total to 0–100 and the permanent part to the total, then lets the temporary part
     * fill up to the total. For permanent 70, temporary 20, total 95, the temporary share grows to
     * 25 so the bar reaches 95; with VIAL_HEIGHT 252 the two heights are 176 and 63 px, stacked
     * from the bottom.
     */
    private static void vial(GuiGraphics g, com.norlatix.client.cyberware.CyberwareMenuLayout.Rect bounds,
                             double permanent, double temporary, double total,
                             int baseColor, int temporaryColor, boolean hovered) {
        int x = bounds.x();
        g.fill(x - 2, bounds.y() - 2, x + VIAL_WIDTH + 2,
                bounds.bottom() + 2, 0xB0000000);
        g.fill(x, bounds.y(), x + VIAL_WIDTH,
                bounds.bottom(), 0x730F0F0F);
        double visibleTotal = Mth.clamp(total, 0, 100);
        double visiblePermanent = Mth.clamp(permanent, 0, visibleTotal);
        double visibleTemporary = Mth.clamp(temporary, 0, visibleTotal - visiblePermanent);
        visibleTemporary += Math.max(0, visibleTotal - visiblePermanent - visibleTemporary);
        int permanentHeight = (int) Math.round(VIAL_HEIGHT * visiblePermanent / 100.0);
        int temporaryHeight = (int) Math.round(VIAL_HEIGHT * visibleTemporary / 100.0);
        int permanentTop = bounds.bottom() - permanentHeight;
        if (permanentHeight > 0) g.fill(x, permanentTop,
                x + VIAL_WIDTH,
                bounds.bottom(), baseColor);
        if (temporaryHeight > 0) g.fill(x, permanentTop - temporaryHeight,
                x + VIAL_WIDTH,
                permanentTop, temporaryColor);
        g.renderOutline(x - 2, bounds.y() - 2,
                VIAL_WIDTH + 4,
                VIAL_HEIGHT + 4,
                hovered ? WHITE : 0xAA9AA69F);
    }

    /**
     * Lists the heading, usage against limit or a disabled note, progress toward the bonus, then
     * one line per installed stack with its capacity cost; empty stacks are skipped.
     */
    private List<Component> capacityTooltip() {
        LocalPlayer player = minecraft.player;
        var lines = new ArrayList<Component>();
        lines.add(Component.translatable("screen.norlatix.capacity").withStyle(ChatFormatting.GOLD));
        lines.add(Component.translatable(CyberwareCapacity.enabled(player)
                        ? "screen.norlatix.capacity_usage"
                        : "screen.norlatix.capacity_disabled",
                CyberwareCapacity.used(player), CyberwareCapacity.limit(player)));
        lines.add(Component.translatable("screen.norlatix.capacity_progress",
                com.norlatix.cyberware.CapacityProgress.bonus(player),
                com.norlatix.cyberware.CapacityProgress.MAX_BONUS)
                .withStyle(ChatFormatting.YELLOW));
        for (var item : com.norlatix.cyberware.CyberwareCapacity.installed(player)) {
            if (!item.isEmpty()) lines.add(Component.translatable("screen.norlatix.capacity_item",
                    item.getHoverName(),
                    com.norlatix.cyberware.CyberwareStats.get(item).capacity())
                    .withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    private List<Component> humanityTooltip(HumanityState.View view) {
        var lines = new ArrayList<Component>();
        lines.add(Component.translatable("screen.norlatix.humanity").withStyle(ChatFormatting.RED));
        // Rounds humanity up to a tenth. The 1e-6 keeps a value that is a tenth plus floating
        // error, such as 72.30000000001, at 72.3 instead of rounding up to 72.4.
        lines.add(Component.translatable("screen.norlatix.humanity_value",
                tenth(Math.ceil(view.humanity() * 10 - 1.0E-6) / 10)));
        lines.add(Component.translatable("screen.norlatix.humanity_permanent",
                tenth(view.permanent()), tenth(view.chrome()),
                tenth(view.permanent() - view.chrome())).withStyle(ChatFormatting.GRAY));
        // Decay per tick; multiplying by 1200 gives the amount per minute at 20 ticks per second.
        double recovery = Humanity.strainDecayPerTick(minecraft.player);
        // Below 0.05 the strain would print as 0 after rounding to a tenth, so the line is left
        // out, and it is also left out while cyberpsychosis is active.
        if (view.temporary() >= 0.05 && !view.cyberpsycho()) lines.add(Component.translatable(
                "screen.norlatix.humanity_strain", tenth(view.temporary()),
                tenth(recovery * 1200),
                com.norlatix.humanity.ImmunosuppressantItem.clock(
                        HumanityRules.strainTicksRemaining(view.temporary(), recovery)))
                .withStyle(ChatFormatting.GRAY));
        // Suppressed humanity shows either as returning or as actively held with the protection
        // time left.
        if (view.suppressed() >= 0.05) lines.add((view.returning()
                ? Component.translatable("screen.norlatix.humanity_held_returning",
                tenth(view.suppressed()))
                : Component.translatable("screen.norlatix.humanity_held_active",
                tenth(view.suppressed()),
                com.norlatix.humanity.ImmunosuppressantItem.clock(view.protectionTicks())))
                .withStyle(ChatFormatting.AQUA));
        // The closing status line prefers cyberpsychosis, then any stage other than NONE, and
        // otherwise shows the humanity level at which episodes begin.
        HumanityRules.Stage stage = HumanityRules.Stage.of(view.loss());
        lines.add(view.cyberpsycho() ? Component.translatable("screen.norlatix.humanity_cyberpsycho")
                .withStyle(ChatFormatting.DARK_RED)
                : stage != HumanityRules.Stage.NONE
                ? Component.translatable("screen.norlatix.humanity_stage."
                + stage.name().toLowerCase(java.util.Locale.ROOT))
                .withStyle(ChatFormatting.RED)
                : Component.translatable("screen.norlatix.humanity_safe",
                tenth(HumanityRules.humanity(HumanityRules.episodeStart())))
                .withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    /**
     * One decimal, half-up, with trailing zeros stripped: 3.25 gives "3.3", 4.0 gives "4", 0.04
     * gives "0"; toPlainString keeps 100 from printing as 1E+2.
     */
    private static String tenth(double value) {
        return java.math.BigDecimal.valueOf(value)
                .setScale(1, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    // ── Cyberware page: sockets ────────────────────────────────────────

    private record Socket(String category, int index, int x, int y, int size) {
        /**
         * Inclusive square test in canvas units, matching the layout's socket size.
         */
        boolean contains(double px, double py) {
            return px >= x && px <= x + size && py >= y && py <= y + size;
        }
    }

    /**
     * Rebuilt on every call from the layout groups; both drawing and clicking use it, so a drawn
     * socket and its click target cannot drift apart.
     */
    private List<Socket> sockets() {
        var result = new ArrayList<Socket>();
        int size = Math.round(toCanvas(CyberwareMenuLayout.SLOT_SIZE));
        for (var group : com.norlatix.client.cyberware.CyberwareMenuLayout.groups()) {
            for (int k = 0; k < group.count(); k++) {
                // Socket k is offset by k slot-plus-gap steps in plan units and converted only
                // afterwards, so rounding does not build up across the row.
                result.add(new Socket(group.id(), k,
                        Math.round(toCanvas(group.x() + k * (CyberwareMenuLayout.SLOT_SIZE + CyberwareMenuLayout.SLOT_GAP))),
                        Math.round(toCanvas(group.y())),
                        size));
            }
        }
        return result;
    }

    /**
     * Labels sit 13 canvas units above each group, aligned to the side the group reports.
     */
    private List<Component> drawCyberware(GuiGraphics g, double mx, double my) {
        for (var group : com.norlatix.client.cyberware.CyberwareMenuLayout.groups()) {
            title(g, category(group.id()),
                    Math.round(toCanvas(group.labelAnchor())),
                    Math.round(toCanvas(group.y())) - 13, group.left());
        }
        List<Component> tooltip = null;
        for (var socket : sockets()) {
            ItemStack item = installed(socket.category, socket.index);
            boolean hovered = socket.contains(mx, my);
            // Centres the 16 px icon inside the socket square; a size of 24 leaves a 4 px margin
            // on each side.
            int x = socket.x + (socket.size - 16) / 2;
            int y = socket.y + (socket.size - 16) / 2;
            String key = "socket:" + socket.category + socket.index;
            ui.box(g, x, y, 16, 16,
                    ui.edge(key, hovered, false, true,
                            item.isEmpty() ? EMPTY : PonderUi.IDLE, PonderUi.HOVER),
                    item.isEmpty() ? EMPTY_BACKGROUND : PonderUi.BACKGROUND, 0);
            if (!item.isEmpty()) g.renderItem(item, x, y);
            if (socket.category.equals("arms"))
                cornerLetter(g, this.side(socket.index), x + 15, y + 9);
            if (hovered) tooltip = socketTooltip(socket, item);
        }
        return tooltip;
    }

    /** Short label for which arm a socket belongs to. */
    private String side(int index) {
        return Component.translatable(index == 0 ? "screen.norlatix.arm_r"
                : "screen.norlatix.arm_l").getString();
    }

    /** Socket 0 is the right arm, socket 1 the left. */
    private static HumanoidArm arm(int index) {
        // Any index other than 1 maps to the right arm, so only socket 1 ever targets the left.
        return index == 1 ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    private List<Component> socketTooltip(Socket socket, ItemStack item) {
        var lines = new ArrayList<Component>();
        boolean arms = socket.category.equals("arms");
        if (item.isEmpty()) {
            lines.add(category(socket.category));
            lines.add(arms
                    ? Component.translatable(socket.index == 0
                    ? "screen.norlatix.arm_right" : "screen.norlatix.arm_left")
                            .withStyle(ChatFormatting.GRAY)
                    : Component.translatable("screen.norlatix.empty_slot",
                            socket.index + 1).withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("screen.norlatix.open_socket")
                    .withStyle(ChatFormatting.YELLOW));
            return lines;
        }
        // Name the arm and its controls: the main arm answers the attack
        // binding, the other arm the use binding.
        lines.addAll(Screen.getTooltipFromItem(minecraft, item));
        if (arms) {
            HumanoidArm side = arm(socket.index);
            lines.add(Component.translatable(side == HumanoidArm.RIGHT
                    ? "screen.norlatix.arm_right" : "screen.norlatix.arm_left")
                    .withStyle(ChatFormatting.GRAY));
            // The arm on the player's main side answers the attack binding; the other arm answers
            // the use binding.
            KeyMapping button = minecraft.player != null
                    && side == minecraft.player.getMainArm()
                            ? minecraft.options.keyAttack
                            : minecraft.options.keyUse;
            // Gorilla arms get no controls line.
            if (!item.is(com.norlatix.cyberware.CyberwareItems.GORILLA_ARMS)) {
                lines.add(Component.translatable("screen.norlatix.arm_controls",
                        com.norlatix.client.cyberware.CyberwareMenuClient.armKey(),
                                button.getTranslatedKeyMessage())
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        if (item.is(CyberwareItems.QUANTUM_TUNER) && minecraft.player != null) {
            QuantumTunerState state = QuantumTuner.state(minecraft.player);
            // Reserve ticks become seconds with one decimal; recovery ticks are rounded up to
            // whole seconds, so 21 ticks shows 2 and 0 shows 0.
            lines.add(Component.translatable("screen.norlatix.tuner_status",
                    String.format(java.util.Locale.ROOT, "%.1f", state.reserve() / 20d),
                    (state.recovery() + 19) / 20));
        }
        lines.add(Component.translatable("screen.norlatix.open_socket")
                .withStyle(ChatFormatting.YELLOW));
        return lines;
    }

    /** The current install in a socket, read from the client caches. */
    private ItemStack installed(String category, int index) {
        LocalPlayer player = minecraft.player;
        if (player == null) return ItemStack.EMPTY;
        // Arms read the per-side cache, operating systems are bounded by their socket count, and
        // every other key is looked up by name; an unknown key or an out-of-range index gives an
        // empty stack.
        return switch (category) {
            case "arms" -> ArmImplants.get(player, arm(index)).item();
            case "operating_system" -> index < ImplantCategory.OPERATING_SYSTEM.sockets()
                    ? SandevistanImplant.get(player, index).item() : ItemStack.EMPTY;
            default -> {
                ImplantCategory group = ImplantCategory.byKey(category);
                yield group != null && index < group.sockets()
                        ? com.norlatix.cyberware.InventoryImplants
                                .get(player, group.index).get(index).item()
                        : ItemStack.EMPTY;
            }
        };
    }

    // ── Cyberware page: focus detail view ──────────────────────────────

    private static final float GLIDE = 0.4f;
    private static final int TAB_Y = 6;
    private static final int TAB_STEP = 8;

    /**
     * Vial size in plan units; 252 px tall means each percent is 2.52 px.
     */
    private static final int VIAL_WIDTH = 12;
    private static final int VIAL_HEIGHT = 84 * 3;

    /**
     * Focus column geometry in canvas units: header, socket row, info line, then the stock panel
     * and its grid.
     */
    private static final int COL_X = 48;
    private static final int COL_W = 144;
    private static final int HEAD_Y = 32;
    private static final int SOCKET_Y = 70;
    private static final int SOCKET_STEP = 30;
    private static final int INFO_Y = 101;
    private static final int STOCK_Y = 122;
    private static final int STOCK_H = 84;
    private static final int GRID_Y = 138;
    /**
     * A 24-unit cell holds a 16 px icon; six columns by three rows show 18 items per scroll
     * position.
     */
    private static final int CELL = 24;
    private static final int COLUMNS = 6;
    private static final int ROWS_SHOWN = 3;

    /**
     * Model viewer rectangle in canvas units; renderBody clips the focused body just inside it.
     */
    private static final int VIEW_X0 = 204;
    private static final int VIEW_Y0 = 32;
    private static final int VIEW_X1 = 374;
    private static final int VIEW_Y1 = 196;
    private static final int NAV_Y = 210;

    /**
     * From the overview the chasers are snapped to overview values, so the body starts exactly
     * where the overview drew it; between categories they keep easing from wherever they are.
     */
    private void openFocus(String category, int index) {
        if (focus == null) {
            slide.startWithValue(0);
            zoom.startWithValue(1);
            lookHeight.startWithValue(OVERVIEW_HEIGHT);
            lookSide.startWithValue(0);
        }
        ui.restart();
        // The arms deploy animation is timed 350 ms ahead, and only when arriving at arms from
        // another category or from the overview.
        if (category.equals("arms") && !category.equals(focus)) {
            armsOpenedAt = System.currentTimeMillis() + 350;
        }
        focus = category;
        // A requested index past the group is clamped: index 5 in a two-socket group selects
        // socket 1.
        focusIndex = Math.clamp(index, 0, group(category).count() - 1);
        stockScroll = 0;
        // Turn the focus viewer by the difference to the new facing: the
        // operating system is viewed from behind, everything else from the front.
        focusPreview.rotate(category.equals("operating_system")
                ? 180 - focusYaw : -focusYaw);
        // Opening the operating system from the front turns the preview by 180; then cycling on to
        // arms turns it back by −180.
        focusYaw = category.equals("operating_system") ? 180 : 0;
        aim();
    }

    /**
     * No clamping here: callers pass a socket index taken from the group's own loop.
     */
    private void select(int index) {
        focusIndex = index;
        aim();
    }

    /** Re-aim the eased model at the current subject (new category or socket). */
    private void aim() {
        // Slide target 1 keeps the body in the viewer; the other three targets come from the
        // category and socket.
        View v = view();
        slide.chase(1, GLIDE, LerpedFloat.Chaser.EXP);
        zoom.chase(v.zoom(), GLIDE, LerpedFloat.Chaser.EXP);
        lookHeight.chase(v.height(), GLIDE, LerpedFloat.Chaser.EXP);
        lookSide.chase(v.side(), GLIDE, LerpedFloat.Chaser.EXP);
    }

    /**
     * Only sends a request; the socket empties when the client caches update, and an unknown
     * category sends nothing.
     */
    private void removeSelected() {
        ItemStack item = installed(focus, focusIndex);
        if (item.isEmpty() || !onChair()) return;
        if (focus.equals("arms")) {
            PacketDistributor.sendToServer(ImplantPackets.Arm.of(
                    ImplantPackets.Arm.REMOVE, arm(focusIndex)));
        } else if (focus.equals("operating_system")) {
            PacketDistributor.sendToServer(
                    new ImplantPackets.RemoveOperatingSystem(focusIndex));
        } else {
            ImplantCategory group = ImplantCategory.byKey(focus);
            if (group != null) PacketDistributor.sendToServer(
                    new ImplantPackets.RemoveInternal(group.index, focusIndex));
        }
    }

    /**
     * Falls back to the first layout group when no group has the id, so callers get a usable
     * count.
     */
    private static final com.norlatix.client.cyberware.CyberwareMenuLayout.Group group(String id) {
        var groups = com.norlatix.client.cyberware.CyberwareMenuLayout.groups();
        return groups.stream().filter(group -> group.id().equals(id))
                .findFirst().orElse(groups.get(0));
    }

    /** Overview look height, in body heights, relative to the focus view's anchor. */
    private static final float OVERVIEW_HEIGHT =
            (toCanvas(322) - 114f) / toCanvas(136);

    /**
     * Keeps stock that belongs in the category, but leaves extendo grips out of a left-arm socket;
     * in the arms focus it also accepts limb frames that fit that arm's limb part.
     */
    private List<ItemStack> stockFor(String category) {
        var list = new ArrayList<ItemStack>();
        for (ItemStack item : com.norlatix.surgery.SurgeryStock.clientView) {
            // Extendo grips stay out of a left-arm socket's grid.
            if (Surgery.belongs(item, category)
                    && (!ExtendoGrip.is(item) || arm(focusIndex) != HumanoidArm.LEFT)) {
                list.add(item);
            } else if (category.equals("arms")
                    && com.norlatix.body.CyberLimbs.fits(item,
                            com.norlatix.body.CyberLimbs.part(arm(focusIndex)))) {
                list.add(item);
            }
        }
        return list;
    }

    /** Why a stocked item cannot be installed in the open focus — a limb frame's refusal, else a duplicate. Null when it would install cleanly. */
    private Component unfit(ItemStack item) {
        LocalPlayer player = minecraft.player;
        if (player == null) return null;
        // A limb frame is judged only by its refusal, which is null when the frame fits.
        if (com.norlatix.body.CyberLimbs.frame(item)) return com.norlatix.body.CyberLimbs
                .refusal(player, item, com.norlatix.body.CyberLimbs.part(arm(focusIndex)));
        // The arm side is passed only in the arms focus, so the duplicate check is per side there
        // and category-wide elsewhere.
        return Surgery.duplicate(player, item, focus.equals("arms") ? arm(focusIndex) : null)
                ? Surgery.alreadyInstalled(player, item) : null;
    }

    /**
     * Socket k is 20 units square with a step of 30: k = 1 gives x 80–100, y 70–90.
     */
    private int[] focusSocket(int k) {
        int x = COL_X + 2 + k * SOCKET_STEP;
        return new int[]{x, SOCKET_Y, x + 20, SOCKET_Y + 20};
    }

    /**
     * Row-major cell: i = 7 sits in column 1, row 1, at x 76, y 162.
     */
    private int[] cell(int i) {
        return new int[]{COL_X + 4 + i % COLUMNS * CELL, GRID_Y + i / COLUMNS * CELL};
    }

    private int[] navButton(int k) {
        // Buttons at 30-unit steps centred on k = 1: x is 249, 279 and 309 for k 0, 1 and 2.
        int x = VIEW_X1 - 95 + (k - 1) * 30;
        return new int[]{x, NAV_Y, x + 20, NAV_Y + 20};
    }

    /**
     * Right-aligned to the column edge just above the info line; only the top-left corner is
     * returned, and width is recomputed where it is needed.
     */
    private int[] removeButton() {
        var text = Component.translatable("screen.norlatix.remove");
        int x = COL_X + COL_W - textButtonWidth(font, text);
        return new int[]{x, INFO_Y - 2};
    }

    /** The category {@code step} places away from the open focus, wrapping around. */
    private String neighbour(int step) {
        // floorMod wraps in both directions: step −1 from frontal_cortex reaches legs, and +1 from
        // legs returns to frontal_cortex.
        return ORDER.get(Math.floorMod(ORDER.indexOf(focus) + step, ORDER.size()));
    }

    /**
     * Cycling always opens socket 0 of the neighbouring category.
     */
    private void cycle(int step) {
        openFocus(neighbour(step), 0);
    }

    private List<Component> drawFocus(GuiGraphics g, double mx, double my) {
        List<Component> tooltip = null;
        // Keeps focusIndex inside the current group's count before anything reads it.
        focusIndex = Math.min(focusIndex, group(focus).count() - 1);
        ItemStack current = installed(focus, focusIndex);

        // Header: corner brackets, the category, and the installed item.
        ui.streak(g, 0, COL_X + 28, HEAD_Y + 12, 30, font.width(category(focus)) + 60);
        ui.streak(g, 180, COL_X + 28, HEAD_Y + 12, 30, 24);
        ui.box(g, COL_X + 2, HEAD_Y, 24, 24, PonderUi.FRAME, PonderUi.FLAT, 2);
        if (!current.isEmpty()) {
            g.pose().pushPose();
            g.pose().translate(COL_X + 2, HEAD_Y, 0);
            // Scaling 1.5 turns the 16 px icon into 24 px, filling the header box.
            g.pose().scale(1.5f, 1.5f, 1);
            g.renderItem(current, 0, 0);
            g.pose().popPose();
        }
        ui.text(g, font, Component.translatable("screen.norlatix.page.cyberware"),
                COL_X + 34, HEAD_Y + 2, PonderUi.DARKER);
        ui.text(g, font, category(focus), COL_X + 34, HEAD_Y + 14, PonderUi.TEXT);

        // Socket row.
        for (int k = 0; k < group(focus).count(); k++) {
            int[] b = focusSocket(k);
            ItemStack item = installed(focus, k);
            // The hover area extends 4 units past the socket on every side.
            boolean hovered = inside(mx, my, b[0] - 4, b[1] - 4, b[2] + 4, b[3] + 4);
            boolean selected = k == focusIndex;
            String key = "focus:" + k;
            ui.box(g, b[0], b[1], 20, 20,
                    ui.edge(key, hovered, selected, true,
                            item.isEmpty() ? EMPTY : PonderUi.IDLE, PonderUi.HOVER),
                    item.isEmpty() ? EMPTY_BACKGROUND : PonderUi.BACKGROUND, 2);
            if (!item.isEmpty()) g.renderItem(item, b[0] + 2, b[1] + 2);
            if (focus.equals("arms")) cornerLetter(g, this.side(k), b[0] + 18, b[1] + 14);
            if (hovered) {
                var lines = new ArrayList<Component>();
                if (item.isEmpty()) {
                    lines.add(Component.translatable(focus.equals("arms")
                            ? k == 0 ? "screen.norlatix.arm_right" : "screen.norlatix.arm_left"
                            : "screen.norlatix.empty_slot", k + 1));
                } else {
                    lines.addAll(Screen.getTooltipFromItem(minecraft, item));
                }
                if (!selected) lines.add(Component.translatable("screen.norlatix.select_socket")
                        .withStyle(ChatFormatting.GRAY));
                tooltip = lines;
            }
        }

        // Info line + remove.
        int nameWidth = COL_W - 4;
        // Remove appears only for a filled socket while seated; the name then has to fit the space
        // left of the button.
        if (!current.isEmpty() && onChair()) {
            int[] b = removeButton();
            int[] remove = ui.textButton(g, font, "remove",
                    Component.translatable("screen.norlatix.remove"),
                    b[0], b[1], mx, my, false, true);
            if (inside(mx, my, remove[0], remove[1], remove[2], remove[3])) tooltip =
                    List.of(Component.translatable("screen.norlatix.remove_socket",
                            current.getHoverName()));
            nameWidth = b[0] - COL_X - 6;
        }
        Component name = current.isEmpty()
                ? focus.equals("arms")
                ? Component.translatable(focusIndex == 0
                ? "screen.norlatix.arm_right" : "screen.norlatix.arm_left")
                : Component.translatable("screen.norlatix.empty_slot", focusIndex + 1)
                : current.getHoverName();
        // The name is trimmed to the available width so a long item name cannot run under the
        // remove button.
        ui.text(g, font, PonderUi.fit(font, name.getString(), nameWidth),
                COL_X + 2, INFO_Y,
                current.isEmpty() ? PonderUi.DARKER : PonderUi.TEXT);

        // Stock grid, or a note on why it is empty.
        ui.panel(g, COL_X, STOCK_Y, COL_W, STOCK_H);
        ui.text(g, font, Component.translatable("screen.norlatix.stock"),
                COL_X + 3, STOCK_Y + 2, PonderUi.DARKER);
        Component empty = null;
        // Stock is only gathered while seated; standing shows the chair note instead.
        List<ItemStack> stock = onChair() ? stockFor(focus) : List.of();
        if (!onChair()) {
            empty = Component.translatable("screen.norlatix.stock_chair");
        } else if (stock.isEmpty()) {
            // Empty-grid reasons in order: no arm reported by the stock, stock that fits other
            // categories with its count, then no stock at all.
            int others = com.norlatix.surgery.SurgeryStock.clientView.size();
            empty = com.norlatix.surgery.SurgeryStock.clientArms == 0
                    ? Component.translatable("screen.norlatix.stock_no_arm")
                    : others > 0
                    ? Component.translatable("screen.norlatix.stock_elsewhere", others)
                    : Component.translatable("screen.norlatix.stock_none");
        }
        if (empty != null) {
            int y = GRID_Y;
            for (var line : font.split(empty, COL_W - 6)) {
                g.drawString(font, line, COL_X + 3, y,
                        ui.alpha(PonderUi.FAINT), false);
                y += 10;
            }
        } else {
            // Rows round up: 13 items need 3 rows and 20 need 4, which allows one scroll step and
            // shows "1 / 2".
            int rows = (stock.size() + COLUMNS - 1) / COLUMNS;
            stockScroll = Math.clamp(stockScroll, 0, Math.max(0, rows - ROWS_SHOWN));
            if (rows > ROWS_SHOWN) {
                var page = Component.literal((stockScroll + 1) + " / " + (rows - ROWS_SHOWN + 1));
                ui.text(g, font, page, COL_X + COL_W - 3 - font.width(page), STOCK_Y + 2,
                        PonderUi.FAINT);
            }
            for (int i = 0; i < COLUMNS * ROWS_SHOWN; i++) {
                // Converts a visible cell to a stock index: with scroll 1, cell 0 shows item 6.
                int k = i + stockScroll * COLUMNS;
                if (k >= stock.size()) break;
                ItemStack item = stock.get(k);
                int[] c = cell(i);
                Component reason = unfit(item);
                // The hover area starts 3 units before the icon and ends 3 units before the next
                // cell, so adjacent cells never overlap.
                boolean hovered = inside(mx, my, c[0] - 3, c[1] - 3, c[0] + CELL - 5, c[1] + CELL - 5);
                ui.box(g, c[0], c[1], 16, 16,
                        ui.edge("stock:" + k, hovered, false, reason == null),
                        PonderUi.BACKGROUND, 1);
                // The icon is drawn from a one-count copy, while the decorations below use the
                // real stack and so show its count.
                g.renderItem(item.copyWithCount(1), c[0], c[1]);
                if (reason != null) {
                    g.pose().pushPose();
                    // The dimming sits at z 190, above the item icon.
                    g.pose().translate(0, 0, 190);
                    g.fill(c[0], c[1], c[0] + 16, c[1] + 16, 0x90000000);
                    g.pose().popPose();
                }
                g.renderItemDecorations(font, item, c[0], c[1]);
                if (hovered) {
                    var lines = new ArrayList<Component>(Screen.getTooltipFromItem(
                            minecraft, item.copyWithCount(1)));
                    lines.add(Component.translatable("screen.norlatix.stock_count",
                            item.getCount()).withStyle(ChatFormatting.GRAY));
                    // The final line is the refusal in red, a frame-fit note for limb frames, or
                    // an install or swap hint naming the current item.
                    if (reason != null) {
                        lines.add(reason.copy().withStyle(ChatFormatting.RED));
                    } else if (com.norlatix.body.CyberLimbs.frame(item)) {
                        lines.add(Component.translatable("screen.norlatix.frame_fit")
                                .withStyle(ChatFormatting.YELLOW));
                    } else {
                        lines.add(Component.translatable(current.isEmpty()
                                ? "screen.norlatix.stock_install" : "screen.norlatix.stock_swap",
                                current.getHoverName()).withStyle(ChatFormatting.YELLOW));
                    }
                    tooltip = lines;
                }
            }
        }

        // Model viewer over the preview patch.
        ui.box(g, VIEW_X0, VIEW_Y0, VIEW_X1 - VIEW_X0, VIEW_Y1 - VIEW_Y0,
                PonderUi.FRAME, VIEW_BACKGROUND, 0);

        // Page navigation: previous · overview · next.
        PonderGuiTextures[] icons = {PonderGuiTextures.ICON_PONDER_LEFT,
                PonderGuiTextures.ICON_PONDER_CLOSE, PonderGuiTextures.ICON_PONDER_RIGHT};
        // Letters show the A and D keys that keyPressed maps to previous and next.
        String[] letters = {"a", null, "d"};
        for (int k = 0; k < 3; k++) {
            int[] b = navButton(k);
            boolean hovered = inside(mx, my, b[0] - 4, b[1] - 4, b[2] + 4, b[3] + 4);
            button(g, "nav:" + k, b[0], b[1], 20, 20, hovered, false, true, 2);
            icons[k].render(g, b[0] + 2, b[1] + 2);
            if (letters[k] != null) cornerLetter(g, letters[k], b[0] + 18, b[1] + 14);
            // The middle button names the overview page; the outer buttons name the category they
            // would open.
            if (hovered) tooltip = List.of(k == 1
                    ? Component.translatable("screen.norlatix.page.cyberware")
                    : category(neighbour(k == 0 ? -1 : 1)));
        }
        return tooltip;
    }

    // ── Animation driver ───────────────────────────────────────────────

    private record View(float zoom, float height, float side) {}

    /**
     * Zoom multiplies body size, height is in body heights, and side is a fraction of size; index
     * 0 (right arm) gives +1, any other gives −1. Skeleton, integumentary system and any other id
     * use the default view.
     */
    private View view() {
        float arm = focusIndex == 0 ? 1 : -1;
        return switch (focus) {
            case "frontal_cortex" -> new View(3.2f, 1.62f, 0);
            case "face" -> new View(3.2f, 1.52f, 0);
            case "operating_system" -> new View(2.0f, 1.20f, 0);
            case "arms" -> new View(2.1f, 1.08f, 0.31f * arm);
            case "hands" -> new View(2.8f, 0.72f, 0.33f * arm);
            case "nervous_system" -> new View(1.8f, 1.15f, 0);
            case "circulatory_system" -> new View(2.1f, 1.22f, 0);
            case "legs" -> new View(1.7f, 0.45f, 0);
            default -> new View(1.6f, 1.0f, 0);
        };
    }

    /**
     * The overview draws inside the layout's model box with feet at canvas y toCanvas(322). In the
     * focus view, the clip box slides toward the viewer interior at 205–373 by 33–195, and the
     * centre slides from 213.5 to 289, the viewer's midpoint.
     */
    private void renderBody(GuiGraphics graphics, float partialTick, float rise) {
        if (focus == null) {
            preview.render(graphics, (int) sx(toCanvas(CyberwareMenuLayout.MODEL.x())), (int) sy(toCanvas(CyberwareMenuLayout.MODEL.y())),
                    (int) Math.ceil(sx(toCanvas(CyberwareMenuLayout.MODEL.right()))), (int) Math.ceil(sy(toCanvas(CyberwareMenuLayout.MODEL.bottom()))),
                    sx(213.5), sy(toCanvas(322)) + rise, toCanvas(136) * scale);
            return;
        }
        float t = slide.getValue(partialTick);
        float size = toCanvas(136) * scale * zoom.getValue(partialTick);
        float centreX = Mth.lerp(t, 213.5f, 289f);
        // The operating system is viewed from behind, so its side offset is mirrored.
        float lookY = 114f;
        float facing = focus.equals("operating_system") ? -1 : 1;
        var body = (Runnable) () -> focusPreview.render(graphics,
                (int) sx(Mth.lerp(t, toCanvas(CyberwareMenuLayout.MODEL.x()), 205f)),
                (int) sy(Mth.lerp(t, toCanvas(CyberwareMenuLayout.MODEL.y()), 33f)),
                (int) Math.ceil(sx(Mth.lerp(t, toCanvas(CyberwareMenuLayout.MODEL.right()), 373f))),
                (int) Math.ceil(sy(Mth.lerp(t, toCanvas(CyberwareMenuLayout.MODEL.bottom()), 195f))),
                sx(centreX) + lookSide.getValue(partialTick) * size * facing,
                sy(lookY) + lookHeight.getValue(partialTick) * size + rise, size);
        // Arms focus: render the body with its arm gear deployed.
        if (focus.equals("arms") && minecraft.player != null) {
            // The body draw is wrapped as a Runnable so PreviewDeploy.during can run it with the
            // arms timing from openFocus.
            PreviewDeploy.during(
                    minecraft.player, armsOpenedAt, body);
        } else body.run();
    }

    // ── Click routing ──────────────────────────────────────────────────

    private boolean clickFocus(double mx, double my) {
        // Order matters: navigation, then sockets, then remove, then stock; the first hit consumes
        // the click.
        for (int k = 0; k < 3; k++) {
            int[] b = navButton(k);
            if (inside(mx, my, b[0] - 4, b[1] - 4, b[2] + 4, b[3] + 4)) {
                ui.press("nav:" + k);
                if (k == 1) show(Page.CYBERWARE);
                else cycle(k == 0 ? -1 : 1);
                return true;
            }
        }
        for (int k = 0; k < group(focus).count(); k++) {
            int[] b = focusSocket(k);
            if (inside(mx, my, b[0] - 4, b[1] - 4, b[2] + 4, b[3] + 4)) {
                ui.press("focus:" + k);
                select(k);
                return true;
            }
        }
        if (!installed(focus, focusIndex).isEmpty() && onChair()) {
            int[] b = removeButton();
            int w = textButtonWidth(font, Component.translatable("screen.norlatix.remove"));
            // Matches the drawn text button: 2 units of margin around its width and 16 units tall
            // from b[1] − 2.
            if (inside(mx, my, b[0] - 2, b[1] - 2, b[0] + w + 2, b[1] + 14)) {
                removeSelected();
                return true;
            }
        }
        // Without a seat there is no stock grid to click.
        if (!onChair()) return false;
        List<ItemStack> stock = stockFor(focus);
        for (int i = 0; i < COLUMNS * ROWS_SHOWN; i++) {
            int k = i + stockScroll * COLUMNS;
            if (k >= stock.size()) break;
            int[] c = cell(i);
            if (!inside(mx, my, c[0] - 3, c[1] - 3, c[0] + CELL - 5, c[1] + CELL - 5)) continue;
            ItemStack item = stock.get(k);
            // An unfit item still consumes the click, so it does not fall through to start a
            // viewer drag.
            if (unfit(item) != null) return true;
            ui.press("stock:" + k);
            // A limb frame goes to the whole limb; anything else to the open socket.
            PacketDistributor.sendToServer(com.norlatix.body.CyberLimbs.frame(item)
                    ? new SurgeryPackets.Operate(item.copyWithCount(1), "limb",
                            com.norlatix.body.CyberLimbs.part(arm(focusIndex)).ordinal())
                    : new SurgeryPackets.Operate(item.copyWithCount(1), focus, focusIndex));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Focus-view keys come first, so Escape returns to the overview instead of closing, and
        // A/D or the arrows cycle categories instead of spinning.
        if (page == Page.CYBERWARE && focus != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { ui.press("nav:1"); show(Page.CYBERWARE); return true; }
            if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A) { ui.press("nav:0"); cycle(-1); return true; }
            if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D) { ui.press("nav:2"); cycle(1); return true; }
        }
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            // Tab cycles the page strip.
            List<Page> list = pages();
            // Wraps from the last visible tab back to the first.
            show(list.get((list.indexOf(page) + 1) % list.size()));
            return true;
        }
        if (page != Page.CUSTOMIZE && (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT
                || keyCode == GLFW.GLFW_KEY_A || keyCode == GLFW.GLFW_KEY_D)) {
            // Turns the shared overview preview in 15° steps on any page except Customize,
            // including Body and Deck.
            preview.rotate(keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A ? -15 : 15);
            return true;
        }
        // The menu's own open key or the inventory key closes it back to the parent screen.
        if (CyberwareMenuClient.OPEN.matches(keyCode, scanCode)
                || minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        double mx = vx(x), my = vy(y);
        // Only the left button is handled here; other buttons go straight to the base screen.
        if (button != 0) return super.mouseClicked(x, y, button);
        Page tab = tabAt(mx, my);
        if (tab != null) {
            ui.press("tab:" + tab);
            show(tab);
            return true;
        }
        switch (page) {
            case CYBERWARE -> {
                if (focus != null) {
                    if (clickFocus(mx, my)) return true;
                    // Drag only starts inside the viewer rectangle, and it is given the raw screen
                    // x because drag deltas are measured in screen pixels.
                    if (focusPreview.begin(inside(mx, my, VIEW_X0, VIEW_Y0, VIEW_X1, VIEW_Y1), button, x)) return true;
                } else {
                    for (var socket : sockets()) {
                        if (socket.contains(mx, my)) {
                            ui.press("socket:" + socket.category + socket.index);
                            openFocus(socket.category, socket.index);
                            return true;
                        }
                    }
                    // Overview: the left-drag spins the player model.
                    if (preview.begin(mx >= toCanvas(CyberwareMenuLayout.MODEL.x())
                            && mx <= toCanvas(CyberwareMenuLayout.MODEL.right())
                            && my >= toCanvas(CyberwareMenuLayout.MODEL.y())
                            && my <= toCanvas(CyberwareMenuLayout.MODEL.bottom()), button, x)) return true;
                }
            }
            case BODY -> {
                if (body.click(mx, my, button, x)) return true;
            }
            case CUSTOMIZE -> {
                if (customize.click(x, y, mx, my)) return true;
            }
            case DECK -> {
                if (DeckPage.click(ui, mx, my)) return true;
            }
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        // The deck page receives only the canvas x and the scroll amount.
        if (page == Page.DECK && DeckPage.scroll(vx(x), dy)) return true;
        if (page == Page.CYBERWARE && focus != null) {
            // Any scroll in the focus view moves the stock grid one row, wheel up toward the top;
            // drawFocus clamps the result.
            stockScroll -= (int) Math.signum(dy);
            return true;
        }
        double mx = vx(x), my = vy(y);
        if (page == Page.CUSTOMIZE && customize.scroll(mx, my, dy)) return true;
        if (page == Page.BODY && body.scroll(mx, my, dy)) return true;
        return super.mouseScrolled(x, y, dx, dy);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (page == Page.CUSTOMIZE && button == 0 && customize.drag(
                x, y, vx(x), vy(y))) return true;
        // Whichever preview began a drag follows the mouse; begin runs only in one view at a time.
        return (button == 0 && (preview.drag(x) || focusPreview.drag(x)))
                || super.mouseDragged(x, y, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        if (customize.release(vx(x), vy(y))) return true;
        // Uses the non-short-circuit | so both previews end their drags even when the first one
        // reports a release.
        return preview.end(button) | focusPreview.end(button)
                || super.mouseReleased(x, y, button);
    }

    /**
     * Builds keys such as screen.norlatix.category.legs.
     */
    private static Component category(String id) {
        return Component.translatable("screen.norlatix." + "category." + id);
    }

    /** Player drag spin (keys rotate in {@link #keyPressed}). */
    static final class CyberwarePlayerPreview {
        /**
         * Starts at 180, the facing that turn() maps to a body rotation of 0.
         */
        private float yaw = 180;
        private boolean dragging;
        private double lastMouseX;

        void rotate(float degrees) {
            // Wraps into −180..180: 170 + 15 becomes −175.
            yaw = Mth.wrapDegrees(yaw + degrees);
        }

        /** Body rotation that turns the player to {@link #yaw} on screen. */
        float turn() {
            return 180 - yaw;
        }

        /**
         * Arms a drag only for the left button inside the hit area, remembering the screen x it
         * started from.
         */
        boolean begin(boolean inside, int button, double mouseX) {
            if (inside && button == 0) {
                dragging = true;
                lastMouseX = mouseX;
                return true;
            }
            return false;
        }

        boolean drag(double mouseX) {
            if (!dragging) return false;
            // One screen pixel is one degree; moving the mouse 30 px to the right lowers yaw by
            // 30.
            yaw = Mth.wrapDegrees(yaw - (float) (mouseX - lastMouseX));
            lastMouseX = mouseX;
            return true;
        }

        boolean end(int button) {
            if (button == 0 && dragging) {
                dragging = false;
                return true;
            }
            return false;
        }

        /**
         * Places the preview from plan-space layout values: the model box, centre x 320, feet at y
         * 322, and a height of 136 plan units times the layout's scale.
         */
        void render(GuiGraphics graphics, com.norlatix.client.cyberware.CyberwareMenuLayout layout) {
            var box = com.norlatix.client.cyberware.CyberwareMenuLayout.MODEL;
            render(graphics,
                    (int) layout.screenX(box.x()), (int) layout.screenY(box.y()),
                    (int) Math.ceil(layout.screenX(box.right())),
                    (int) Math.ceil(layout.screenY(box.bottom())),
                    layout.screenX(320.0), layout.screenY(322.0),
                    136.0f * layout.scale());
        }

        /** A live-player preview clipped to a rectangle, turned to {@link #yaw} with level pitch. */
        void render(GuiGraphics graphics, int x0, int y0, int x1, int y1, float centerX, float footY, float height) {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player == null) return;
            // The live player's rotations are saved so they can be forced to a straight, level
            // facing for the preview and restored afterwards.
            float body = player.yBodyRot, oldBody = player.yBodyRotO;
            float rotation = player.getYRot(), oldRotation = player.yRotO;
            float pitch = player.getXRot(), oldPitch = player.xRotO;
            float head = player.yHeadRot, oldHead = player.yHeadRotO;
            graphics.enableScissor(x0, y0, x1, y1);
            try {
                player.yBodyRotO = 180;
                player.yBodyRot = 180;
                player.setYRot(180);
                player.yRotO = 180;
                player.setXRot(0);
                player.xRotO = 0;
                player.yHeadRotO = 180;
                player.yHeadRot = 180;
                var pos = new Vector3f();
                // The Z half-turn flips the model upright for the GUI, and the Y turn applies the
                // drag: yaw 180 adds no extra rotation.
                var face = new Quaternionf().rotateZ(Mth.PI).rotateY((180 - yaw) * Mth.PI / 180);
                // Height is divided by the player's scale so a scaled-up or scaled-down player
                // fills the same box.
                InventoryScreen.renderEntityInInventory(graphics, centerX, footY,
                        height / player.getScale(), pos, face, new Quaternionf(), player);
            } finally {
                // Restored in finally so the real player keeps its rotation and the scissor is
                // cleared even if rendering throws.
                player.yBodyRot = body;
                player.yBodyRotO = oldBody;
                player.setYRot(rotation);
                player.yRotO = oldRotation;
                player.setXRot(pitch);
                player.xRotO = oldPitch;
                player.yHeadRot = head;
                player.yHeadRotO = oldHead;
                graphics.disableScissor();
            }
        }
    }
}
