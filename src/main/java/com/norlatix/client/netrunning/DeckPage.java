/*
 * Draws and handles input for a two-column loadout page through static methods and one static
 * scroll offset that persists between calls. draw and click both rebuild the shard list from the
 * player's state and inventory on each call and use the same row geometry and hit test, so the row
 * drawn under the mouse is the row a click acts on. Clicks change no loadout data locally; they
 * send an action packet, and later draws show whatever the player's netrunning state then holds.
 * draw returns the hovered row's tooltip lines for the caller to render.
 */
package com.norlatix.client.netrunning;

import com.norlatix.client.cyberware.PonderUi;
import com.norlatix.cyberware.CyberwareItems;
import com.norlatix.netrunning.Netrunning;
import com.norlatix.netrunning.NetrunningPackets;
import com.norlatix.netrunning.Quickhack;
import com.norlatix.netrunning.QuickhackItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The loadout page: the programs loaded into the deck (8 slots) against every shard available
 * to load: the built-in protocols not yet loaded, plus every quickhack shard carried. Click a
 * loaded program to remove it; click a shard to install it.
 */
public final class DeckPage {
    /**
     * Vertical pitch of rows; each row box is ROW - 7 = 16 pixels tall.
     */
    private static final int ROW = 23;
    /**
     * Both the deck's capacity and the number of visible shard rows.
     */
    private static final int ROWS = 8;
    /**
     * LEFT and RIGHT are the x positions of the program and shard columns, each COL_W wide.
     */
    private static final int LEFT = 30;
    private static final int RIGHT = 227;
    private static final int COL_W = 170;
    private static final int TOP = 42;
    private static final int WHITE = -1;
    private static final int BRASS = 0xFFE1BE78;
    /**
     * Dim frame and background for unused program rows.
     */
    private static final Couple<Color> EMPTY = Couple.create(new Color(0x50909090, true), new Color(0x18909090, true))
            .map(Color::setImmutable);
    private static final Color EMPTY_BACKGROUND = new Color(0x88000000, true).setImmutable();
    /**
     * Index of the first shard row shown; because it is static, every call shares it and it
     * survives between openings, so each use clamps it again.
     */
    private static int scroll;

    /**
     * slot is an inventory slot index, or a negative number for a built-in protocol; see shards.
     */
    private record Shard(int slot, ItemStack stack, Quickhack hack) {
    }

    /**
     * Draws both columns; returns the tooltip of the hovered row (null if none).
     */
    public static List<Component> draw(GuiGraphics g, Font font, PonderUi ui, double mx, double my) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player, nothing is drawn and there is no tooltip.
        if (player == null) return null;
        List<String> loaded = Netrunning.state(player).programs();
        List<Component> hover = null;
        heading(g, font, ui, Component.translatable("screen.norlatix.deck.programs", loaded.size(), ROWS), LEFT);
        for (int row = 0; row < ROWS; row++) {
            int y = TOP + row * ROW;
            // Rows past the loaded list, or whose id resolves to no quickhack, draw as empty and
            // cannot be hovered.
            Quickhack hack = row < loaded.size() ? Quickhack.byId(loaded.get(row)) : null;
            boolean over = hack != null && in(mx, my, LEFT, y);
            if (hack == null) {
                ui.box(g, LEFT, y, COL_W, ROW - 7, EMPTY, EMPTY_BACKGROUND, 0);
                ui.text(g, font, Component.translatable("screen.norlatix.deck.empty"), LEFT + 22, y + 4, PonderUi.FAINT);
                continue;
            }
            ui.box(g, LEFT, y, COL_W, ROW - 7, ui.edge("program:" + row, over, false, true), PonderUi.BACKGROUND, 0);
            row(g, font, ui, hack, LEFT, y, over ? WHITE : PonderUi.TEXT);
            if (over)
                hover = details(player, hack, Component.translatable("screen.norlatix.deck.remove").withStyle(ChatFormatting.YELLOW));
        }

        List<Shard> shards = shards(player);
        heading(g, font, ui, Component.translatable("screen.norlatix.deck.shards"), RIGHT);
        // Re-clamped every frame because the list shrinks as shards are installed or dropped.
        // Example: 11 shards allow scroll values 0 to 3.
        scroll = Math.clamp(scroll, 0, Math.max(0, shards.size() - ROWS));
        if (shards.isEmpty()) {
            int hintY = TOP + 2;
            for (FormattedCharSequence line : font.split(Component.translatable("screen.norlatix.deck.no_shards"), COL_W - 8)) {
                g.drawString(font, line, RIGHT + 2, hintY, ui.alpha(PonderUi.FAINT), false);
                hintY += 10;
            }
        }
        // At most ROWS rows from scroll onward; with 11 shards and scroll 3 that is entries 3 to
        // 10.
        for (int row = 0; row < Math.min(ROWS, shards.size() - scroll); row++) {
            Shard shard = shards.get(row + scroll);
            int y = TOP + row * ROW;
            boolean owned = loaded.contains(shard.hack.id);
            // A full deck dims every shard, just as an already loaded hack is dimmed.
            boolean full = loaded.size() >= ROWS;
            boolean over = in(mx, my, RIGHT, y);
            ui.box(g, RIGHT, y, COL_W, ROW - 7, ui.edge("shard:" + shard.slot, over, false, !owned && !full), PonderUi.BACKGROUND, 0);
            row(g, font, ui, shard.hack, RIGHT, y, owned || full ? PonderUi.FAINT : over ? WHITE : PonderUi.TEXT);
            // Draws the stack count only for stacks of two or more.
            if (shard.stack.getCount() > 1) g.renderItemDecorations(font, shard.stack, RIGHT, y);
            if (over) {
                hover = details(player, shard.hack, owned ? Component.translatable("screen.norlatix.deck.owned").withStyle(ChatFormatting.GRAY)
                        : full ? Component.translatable("screen.norlatix.deck.full").withStyle(ChatFormatting.RED)
                        : Component.translatable("screen.norlatix.deck.install").withStyle(ChatFormatting.YELLOW));
                // Built-in rows get an extra line just before the action line, which details
                // always puts last.
                if (shard.slot < 0) hover.add(hover.size() - 1,
                        Component.translatable("screen.norlatix.deck.built_in").withStyle(ChatFormatting.AQUA));
            }
        }
        // The counter appears only when the list overflows; scroll 3 with 11 shards reads "4-11 /
        // 11".
        if (shards.size() > ROWS) {
            MutableComponent range = Component.literal((scroll + 1) + "-" + Math.min(shards.size(), scroll + ROWS)
                    + " / " + shards.size());
            ui.text(g, font, range, RIGHT + COL_W - font.width(range), TOP - 17, PonderUi.FAINT);
        }
        return hover;
    }

    /**
     * @return true when a row was hit
     */
    public static boolean click(PonderUi ui, double mx, double my) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return false;
        List<String> loaded = Netrunning.state(player).programs();
        // Program rows are tested first. A row counts as hit even if its id does not resolve, so
        // the click is consumed without a packet.
        for (int row = 0; row < Math.min(ROWS, loaded.size()); row++)
            if (in(mx, my, LEFT, TOP + row * ROW)) {
                Quickhack hack = Quickhack.byId(loaded.get(row));
                if (hack != null) {
                    ui.press("program:" + row);
                    // Action 1: unload the program
                    PacketDistributor.sendToServer(new NetrunningPackets.Action(NetrunningPackets.REMOVE, -1, hack.ordinal()));
                }
                return true;
            }
        List<Shard> shards = shards(player);
        // Clamped with the same bounds as draw, so the row under the mouse maps to the same shard.
        scroll = Math.clamp(scroll, 0, Math.max(0, shards.size() - ROWS));
        for (int row = 0; row < Math.min(ROWS, shards.size() - scroll); row++)
            if (in(mx, my, RIGHT, TOP + row * ROW)) {
                Shard shard = shards.get(row + scroll);
                // Refused clicks (already loaded, or deck full) send no packet but still return
                // true, so the click goes no further.
                if (!loaded.contains(shard.hack.id) && loaded.size() < ROWS) {
                    ui.press("shard:" + shard.slot);
                    // Action 6 loads a built-in protocol, action 4 the shard in an inventory slot
                    PacketDistributor.sendToServer(shard.slot < 0
                            ? new NetrunningPackets.Action(NetrunningPackets.EQUIP, -1, shard.hack.ordinal())
                            : new NetrunningPackets.Action(NetrunningPackets.INSTALL, -1, shard.slot));
                }
                return true;
            }
        return false;
    }

    /**
     * @return true when the wheel scrolled the shard column
     */
    public static boolean scroll(double mx, double dy) {
        // Only the shard column's x range is checked; y is not.
        if (mx < RIGHT || mx > RIGHT + COL_W) return false;
        LocalPlayer player = Minecraft.getInstance().player;
        // Moves one row per wheel step whatever the delta's size; a positive dy, wheel up, moves
        // toward the top.
        scroll = Math.clamp(scroll - (int) Math.signum(dy), 0,
                player == null ? 0 : Math.max(0, shards(player).size() - ROWS));
        return true;
    }

    /**
     * The right column's material: protocols not yet loaded first (negative slots), then every
     * chip stack carried.
     */
    private static List<Shard> shards(Player player) {
        ArrayList<Shard> result = new ArrayList<>();
        List<String> loaded = Netrunning.state(player).programs();
        // -1 - ordinal keeps built-in slots negative and distinct: ordinal 0 gives -1 and ordinal
        // 3 gives -4, never clashing with inventory slots, which start at 0.
        for (Quickhack hack : Quickhack.BUILT_IN)
            if (!loaded.contains(hack.id))
                result.add(new Shard(-1 - hack.ordinal(), CyberwareItems.shard(hack), hack));
        Inventory inventory = player.getInventory();
        // Each stack holding a quickhack item gets its own row, so two stacks of the same hack
        // give two rows.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.getItem() instanceof QuickhackItem item)
                result.add(new Shard(slot, stack, item.hack));
        }
        return result;
    }

    private static void row(GuiGraphics g, Font font, PonderUi ui, Quickhack hack, int x, int y, int color) {
        g.renderItem(CyberwareItems.shard(hack), x, y);
        MutableComponent cost = Component.translatable("screen.norlatix.deck.cost", hack.ram());
        // The title is fitted into the width left after the 22-pixel icon offset, the cost, its
        // 4-pixel right margin and an 8-pixel gap.
        ui.text(g, font, PonderUi.fit(font, hack.title().getString(), COL_W - 26 - font.width(cost) - 8), x + 22, y + 4, color);
        // The cost stays dim on dimmed rows and is brass otherwise.
        ui.text(g, font, cost, x + COL_W - 4 - font.width(cost), y + 4,
                color == PonderUi.FAINT ? PonderUi.FAINT : BRASS);
    }

    private static List<Component> details(Player player, Quickhack hack, Component action) {
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(hack.title().copy().withStyle(ChatFormatting.GOLD));
        lines.add(Component.translatable("screen.norlatix.scanner.kind." + hack.kind.name().toLowerCase(Locale.ROOT))
                .withStyle(ChatFormatting.GRAY));
        // Upload time comes from Netrunning.uploadTicks for this player; duration is added only
        // when it is positive.
        MutableComponent facts = Component.translatable("screen.norlatix.deck.cost", hack.ram()).append("  ")
                .append(Component.translatable("screen.norlatix.scanner.upload", seconds(Netrunning.uploadTicks(player, hack))));
        if (hack.duration() > 0)
            facts.append("  ").append(Component.translatable("screen.norlatix.scanner.duration", seconds(hack.duration())));
        lines.add(facts.withStyle(ChatFormatting.GRAY));
        lines.add(hack.details().copy().withStyle(ChatFormatting.WHITE));
        // The action line is always last; draw relies on this when inserting the built-in note.
        lines.add(action);
        return lines;
    }

    private static String seconds(int ticks) {
        // Whole seconds print without decimals: 40 ticks give "2s", 30 give "1.5s".
        return String.format(Locale.ROOT, ticks % 20 == 0 ? "%.0fs" : "%.1fs", ticks / 20.0);
    }

    private static boolean in(double mx, double my, int x, int y) {
        // The hit area reaches 2 pixels past the row box on each side and down to y + 18, just
        // past its 16-pixel height and short of the next row at y + 23.
        return mx >= x - 2 && mx <= x + COL_W + 2 && my >= y - 2 && my <= y + ROW - 5;
    }

    private static void heading(GuiGraphics g, Font font, PonderUi ui, Component text, int x) {
        // The streak and the text sit above the first row, at TOP - 13 and TOP - 17.
        ui.streak(g, 0, x - 4, TOP - 13, 12, font.width(text) + 30);
        ui.text(g, font, text, x + 2, TOP - 17, PonderUi.TEXT);
    }
}
