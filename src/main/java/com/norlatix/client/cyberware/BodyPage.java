/*
 * Draws five limb cards around the player preview and turns clicks on them into server packets.
 * Each card is tied by an L-shaped leader line to a point on the body. That point follows the
 * eased zoom and the preview's turn. draw and clickCards rebuild the same card, button and tile
 * rectangles from the shared geometry helpers, so hit areas match what is painted. Nothing here
 * changes limb state locally; finish, removal and fitting all go to the server, and the cards only
 * reflect the player data and stock view on later frames.
 */
package com.norlatix.client.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.body.LimbAttachments;
import com.norlatix.cyberware.ImplantPackets;
import com.norlatix.surgery.SurgeryPackets;
import com.norlatix.surgery.SurgeryStock;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.enums.PonderGuiTextures;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Body-page state and rendering: limb cards on split outer leaders, frame
 * finish and surgery framing, chair removal, and the preview picking and zoom
 * that body state owns. Reads only {@link PonderUi} visuals; all mutation lands
 * through {@link ImplantPackets} and {@link SurgeryPackets}.
 */
final class BodyPage {
    /**
     * Index 0 is never a button; the finish loops start at 1, so k 1 is synthskin and k 2 is
     * chrome.
     */
    private static final String[] FRAMES = {"flesh", "synthskin", "chrome"};

    private final CyberwareScreen screen;
    private final PonderUi ui;
    private final CyberwareScreen.CyberwarePlayerPreview preview;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final Font font = minecraft.font;

    /**
     * bodyZoom is the target that scroll sets, and bodyZoomShown is the eased value. All geometry
     * reads bodyZoomShown, so leaders and the preview move together while easing.
     */
    private float bodyZoom = 1, bodyZoomShown = 1;

    private static final int CARD_H = 46, CARD_GAP = 8;
    private static final int BODY_GAP = 62;
    /**
     * BODY_MID is the vertical pivot that zoom scales about, and the centre of both card columns.
     * The preview spans BODY_X0 to BODY_X1, between the columns.
     */
    private static final int BODY_MID = 134, BODY_X0 = 168, BODY_X1 = 259;
    private static final int BODY_FOOT = 214;
    private static final float BODY_SIZE = 80;

    BodyPage(CyberwareScreen screen, PonderUi ui, CyberwareScreen.CyberwarePlayerPreview preview) {
        this.screen = screen;
        this.ui = ui;
        this.preview = preview;
    }

    /** Eases the zoom toward its target and renders the player preview. */
    void renderPreview(GuiGraphics graphics, float rise) {
        // Each render closes 30% of the remaining gap, so the rate depends on frame rate. Easing
        // from 1 toward 2 gives 1.3, then 1.51, then 1.657.
        bodyZoomShown += (bodyZoom - bodyZoomShown) * 0.3f;
        // The foot anchor passes through bodyY, so the model scales about BODY_MID rather than its
        // feet; rise is added after scaling.
        preview.render(graphics, (int) screen.sx(BODY_X0), (int) screen.sy(26),
                (int) Math.ceil(screen.sx(BODY_X1)), (int) Math.ceil(screen.sy(222)),
                screen.sx((BODY_X0 + BODY_X1) / 2f), screen.sy(bodyY(BODY_FOOT)) + rise,
                BODY_SIZE * bodyZoomShown * screen.scale);
    }

    /** Consume a body-page click; true when the panel area owns it. */
    boolean click(double mx, double my, int button, double x) {
        // Cards get first claim, and clickCards consumes any click inside a card's padded box, so
        // a drag can never start over a card.
        if (clickCards(mx, my)) return true;
        return preview.begin(CyberwareScreen.inside(mx, my, BODY_X0, 26, BODY_X1, 222), button, x);
    }

    /** Consume a scroll over the body preview as body zoom. */
    boolean scroll(double mx, double my, double dy) {
        if (!CyberwareScreen.inside(mx, my, BODY_X0, 26, BODY_X1, 222)) return false;
        // One notch up multiplies by 1.15, and one down divides by it: 1 becomes 1.15 or about
        // 0.87. Only the target changes here, and renderPreview eases toward it.
        bodyZoom = Math.clamp(bodyZoom * (float) Math.pow(1.15, dy), CyberwareScreen.ZOOM_MIN, CyberwareScreen.ZOOM_MAX);
        return true;
    }

    /**
     * left picks the column and row the slot in it. side and height are fractions of BODY_SIZE
     * that place the leader's end on the body, measured from the centre line and up from the foot.
     */
    private record Limb(String id, BodyPart part, HumanoidArm arm, boolean left, int row, float side, float height) {}

    private float bodyY(float y) {
        // Scales a y about BODY_MID by the shown zoom. At zoom 1.5, BODY_FOOT 214 maps to 134 + 80
        // * 1.5 = 254.
        return BODY_MID + (y - BODY_MID) * bodyZoomShown;
    }

    /** Cards split into a left and a right column, listed top-down. */
    private static final List<Limb> LIMBS = List.of(
            new Limb("right_arm", BodyPart.RIGHT_ARM, HumanoidArm.RIGHT, true, 0, -0.35f, 1.05f),
            new Limb("torso", BodyPart.BODY, null, true, 1, 0f, 1.1f),
            new Limb("right_leg", BodyPart.RIGHT_LEG, null, true, 2, -0.12f, 0.35f),
            new Limb("left_arm", BodyPart.LEFT_ARM, HumanoidArm.LEFT, false, 0, 0.35f, 1.05f),
            new Limb("left_leg", BodyPart.LEFT_LEG, null, false, 1, 0.12f, 0.35f));

    /**
     * Sized so both finish buttons fit side by side with a 5 px margin each side and a 4 px gap,
     * the same offsets finishButton uses.
     */
    private int cardW() {
        return 5 + CyberwareScreen.textButtonWidth(font, Component.translatable("screen.norlatix.frame.synthskin"))
                + 4 + CyberwareScreen.textButtonWidth(font, Component.translatable("screen.norlatix.frame.chrome")) + 5;
    }

    private int cardX(Limb limb) {
        // Left cards end at x 151 and right cards start at 275, leaving the preview span 168 to
        // 259 clear.
        return limb.left ? 151 - cardW() : 275;
    }

    private int cardY(Limb limb) {
        int count = limb.left ? 3 : 2;
        // Centres each column's stack on BODY_MID. The left column is 3 * 46 + 2 * 8 = 154 tall,
        // so its rows start at 57, 111 and 165. The right column is 100 tall, so its rows start at
        // 84 and 138.
        return BODY_MID - (count * CARD_H + (count - 1) * CARD_GAP) / 2 + limb.row * (CARD_H + CARD_GAP);
    }

    private Component limbState(Limb limb) {
        LocalPlayer player = minecraft.player;
        if (player == null) return Component.translatable("screen.norlatix.frame.flesh");
        // A fitted cyber limb is checked before the missing state, so its name wins.
        if (CyberLimbs.has(player, limb.part)) return CyberLimbs.item(limb.part).getHoverName();
        if (LimbAttachments.get(player).isMissing(limb.part)) return Component.translatable("screen.norlatix.limb_missing");
        return Component.translatable("screen.norlatix.frame.flesh");
    }

    private ItemStack limbItem(Limb limb) {
        LocalPlayer player = minecraft.player;
        if (player == null) return ItemStack.EMPTY;
        return CyberLimbs.has(player, limb.part) ? CyberLimbs.item(limb.part) : ItemStack.EMPTY;
    }

    private int[] finishButton(Limb limb, int k) {
        int x = cardX(limb) + 5;
        // The chrome button sits after the synthskin button plus the 4 px gap; this must agree
        // with cardW.
        if (k == 2) x += CyberwareScreen.textButtonWidth(font, Component.translatable("screen.norlatix.frame.synthskin")) + 4;
        return new int[] {x, cardY(limb) + 29};
    }

    private int[] limbRemove(Limb limb) {
        // Puts the 16 px remove icon 5 px inside the card's top-right corner.
        return new int[] {cardX(limb) + cardW() - 21, cardY(limb) + 5};
    }

    private int[] frameTile(Limb limb, int k) {
        // Stock tiles step 22 px across, one per entry from frameStock, which gives at most four.
        return new int[] {cardX(limb) + 6 + k * 22, cardY(limb) + 27};
    }

    /** Limb cards with leaders, then the stock-driven frame grid per socket. */
    List<Component> draw(GuiGraphics g, double mx, double my) {
        List<Component> tooltip = null;
        LocalPlayer player = minecraft.player;
        int cardW = cardW();
        // The cosine of the preview's turn, in degrees, squeezes leader endpoints toward the
        // centre line. At 90 degrees they meet there, and at 180 degrees left and right swap.
        float turn = (float) Math.cos(Math.toRadians(preview.turn()));
        for (Limb limb : LIMBS) {
            int x = cardX(limb), y = cardY(limb);
            boolean framed = player != null && CyberLimbs.has(player, limb.part);
            boolean on = CyberwareScreen.inside(mx, my, x - 2, y - 2, x + cardW + 2, y + CARD_H + 2);
            float h = ui.hovered("card:" + limb.id, on);
            Couple<Color> edge = Couple.create(
                    Color.mixColors(PonderUi.FRAME.getFirst(), PonderUi.FRAME_HIGHLIGHT.getFirst(), h),
                    Color.mixColors(PonderUi.FRAME.getSecond(), PonderUi.FRAME_HIGHLIGHT.getSecond(), h));
            int px = Math.round((BODY_X0 + BODY_X1) / 2f + limb.side * BODY_SIZE * bodyZoomShown * turn);
            // Clamped to 28 to 220 so leaders stay inside the preview area when zoom pushes a body
            // point out of it.
            int py = Math.clamp(Math.round(bodyY(BODY_FOOT - limb.height * BODY_SIZE)), 28, 220);
            // Leaders start 2 px outside the card's edge that faces the body.
            int ex = limb.left ? x + cardW + 2 : x - 2, ey = y + CARD_H / 2;
            // Alpha has a floor of 80 so leaders stay visible when the edge colour is faint.
            int line = ui.alpha(edge.getFirst().copy().setAlpha(Math.max(80, edge.getFirst().getAlpha())).getRGB());
            // A horizontal segment at the card's mid-height, then a vertical one at px, form the
            // L; the +1 makes both ends inclusive.
            g.fill(Math.min(ex, px), ey, Math.max(ex, px) + 1, ey + 1, line);
            g.fill(px, Math.min(ey, py), px + 1, Math.max(ey, py) + 1, line);
            ui.box(g, x, y, cardW, CARD_H, edge, PonderUi.BACKGROUND, 0);

            ItemStack item = limbItem(limb);
            ui.box(g, x + 5, y + 5, 16, 16, item.isEmpty() ? CyberwareScreen.EMPTY : PonderUi.IDLE,
                    item.isEmpty() ? CyberwareScreen.EMPTY_BACKGROUND : PonderUi.BACKGROUND, 0);
            if (!item.isEmpty()) g.renderItem(item, x + 5, y + 5);
            // The chair adds a remove column on framed sockets
            int stateWidth = framed && screen.onChair()
                    ? limbRemove(limb)[0] - x - 30 : cardW - 30;
            ui.text(g, font, PonderUi.fit(font, Component.translatable("screen.norlatix.limb." + limb.id).getString(),
                    stateWidth), x + 26, y + 4, PonderUi.TEXT);
            String state = limbState(limb).getString();
            ui.text(g, font, PonderUi.fit(font, state, stateWidth), x + 26, y + 14, PonderUi.DARKER);
            // The item tooltip takes priority. The state tooltip appears only when fit had to
            // shorten the text.
            if (CyberwareScreen.inside(mx, my, x + 3, y + 3, x + 23, y + 23) && !item.isEmpty()) {
                tooltip = new ArrayList<>(Screen.getTooltipFromItem(minecraft, item));
            } else if (CyberwareScreen.inside(mx, my, x + 24, y + 12, x + 26 + stateWidth, y + 24)
                    && font.width(state) > stateWidth) {
                tooltip = List.of(Component.literal(state));
            }
            if (framed) {
                // skinned highlights the synthskin button (k 1); otherwise chrome is highlighted.
                boolean skinned = CyberLimbs.get(player).skinned(limb.part);
                for (int k = 1; k < FRAMES.length; k++) {
                    int[] b = finishButton(limb, k);
                    int[] r = ui.textButton(g, font, "finish:" + limb.id + k,
                            Component.translatable("screen.norlatix.frame." + FRAMES[k]), b[0], b[1], mx, my, skinned == (k == 1), false);
                    // Later matches overwrite tooltip, so the last hovered control on the last
                    // card wins.
                    if (CyberwareScreen.inside(mx, my, r[0], r[1], r[2], r[3]))
                        tooltip = List.of(Component.translatable("screen.norlatix.frame_finish"));
                }
                if (screen.onChair()) {
                    int[] b = limbRemove(limb);
                    boolean hover = CyberwareScreen.inside(mx, my, b[0] - 2, b[1] - 2, b[0] + 18, b[1] + 18);
                    ui.box(g, b[0], b[1], 16, 16, ui.edge("remove:" + limb.id, hover, false, true, PonderUi.IDLE, PonderUi.FAIL), PonderUi.BACKGROUND, 0);
                    PonderGuiTextures.ICON_CONFIG_DISCARD.render(g, b[0], b[1]);
                    // Removing the torso adds a red warning line under the usual removal text.
                    if (hover) tooltip = limb.part == BodyPart.BODY
                            ? List.of(Component.translatable("screen.norlatix.remove_socket", item.getHoverName()),
                            Component.translatable("screen.norlatix.remove_torso_warning").withStyle(ChatFormatting.RED))
                            : List.of(Component.translatable("screen.norlatix.remove_socket", item.getHoverName()));
                }
            } else if (screen.onChair()) {
                // Rebuilt every frame from the client stock view, so tiles follow stock changes
                // without extra state.
                List<ItemStack> frames = frameStock(limb);
                for (int k = 0; k < frames.size(); k++) {
                    int[] t = frameTile(limb, k);
                    boolean hover = CyberwareScreen.inside(mx, my, t[0] - 2, t[1] - 2, t[0] + 18, t[1] + 18);
                    screen.button(g, "frame:" + limb.id + k, t[0], t[1], 16, 16, hover, false, true, 0);
                    // The icon is drawn from a single-item copy, while decorations use the full
                    // stack so its count still shows.
                    g.renderItem(frames.get(k).copyWithCount(1), t[0], t[1]);
                    g.renderItemDecorations(font, frames.get(k), t[0], t[1]);
                    if (hover) {
                        ArrayList<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(minecraft, frames.get(k).copyWithCount(1)));
                        lines.add(Component.translatable("screen.norlatix.stock_count", frames.get(k).getCount()).withStyle(ChatFormatting.GRAY));
                        lines.add(Component.translatable("screen.norlatix.frame_fit").withStyle(ChatFormatting.YELLOW));
                        tooltip = lines;
                    }
                }
                if (frames.isEmpty())
                    ui.text(g, font, Component.translatable("screen.norlatix.frame_none"), x + 6, y + 31, PonderUi.FAINT);
            }
        }
        // Null when nothing asked for a tooltip this frame.
        return tooltip;
    }

    private List<ItemStack> frameStock(Limb limb) {
        ArrayList<ItemStack> list = new ArrayList<>();
        for (ItemStack item : SurgeryStock.clientView)
            if (CyberLimbs.fits(item, limb.part)) list.add(item);
        // Only the first four fitting stacks, in stock order, are offered. clickCards calls this
        // too, so tile k means the same stack in both.
        return list.size() > 4 ? list.subList(0, 4) : list;
    }

    /**
     * Mirrors draw's rectangles, so any layout change there must be repeated here.
     */
    private boolean clickCards(double mx, double my) {
        LocalPlayer player = minecraft.player;
        // With no player, nothing is claimed and the click falls through to the preview.
        if (player == null) return false;
        int cardW = cardW();
        for (Limb limb : LIMBS) {
            int x = cardX(limb), y = cardY(limb);
            if (!CyberwareScreen.inside(mx, my, x - 2, y - 2, x + cardW + 2, y + CARD_H + 2)) continue;
            boolean framed = CyberLimbs.has(player, limb.part);
            if (framed) {
                for (int k = 1; k < FRAMES.length; k++) {
                    int[] b = finishButton(limb, k);
                    int w = CyberwareScreen.textButtonWidth(font, Component.translatable("screen.norlatix.frame." + FRAMES[k]));
                    if (CyberwareScreen.inside(mx, my, b[0] - 2, b[1] - 2, b[0] + w + 2, b[1] + 14)) {
                        ui.press("finish:" + limb.id + k);
                        // k 1 sends SYNTHSKIN and k 2 sends CHROME.
                        PacketDistributor.sendToServer(ImplantPackets.Limb.of(k == 1 ? ImplantPackets.Limb.SYNTHSKIN : ImplantPackets.Limb.CHROME, limb.part));
                        return true;
                    }
                }
                if (screen.onChair()) {
                    int[] b = limbRemove(limb);
                    if (CyberwareScreen.inside(mx, my, b[0] - 2, b[1] - 2, b[0] + 18, b[1] + 18)) {
                        PacketDistributor.sendToServer(ImplantPackets.Limb.of(ImplantPackets.Limb.REMOVE, limb.part));
                        return true;
                    }
                }
            } else if (screen.onChair()) {
                List<ItemStack> frames = frameStock(limb);
                for (int k = 0; k < frames.size(); k++) {
                    int[] t = frameTile(limb, k);
                    if (CyberwareScreen.inside(mx, my, t[0] - 2, t[1] - 2, t[0] + 18, t[1] + 18)) {
                        // Requests a fit of one item from that stack, naming the socket by its
                        // BodyPart ordinal.
                        PacketDistributor.sendToServer(new SurgeryPackets.Operate(frames.get(k).copyWithCount(1), "limb", limb.part.ordinal()));
                        return true;
                    }
                }
            }
            // A click inside a card that hits no control is still consumed.
            return true;
        }
        return false;
    }
}
