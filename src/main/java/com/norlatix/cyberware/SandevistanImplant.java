/*
 * Manages the operating-system socket list stored in the player's OPERATING_SYSTEM data. It
 * handles lookup, installing the held item, removal by index and trimming sockets beyond the
 * current count. Every change shuts down the outgoing item's running program first. It then writes
 * a new slot list through with(), returns the old item and shows a message.
 */
package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.netrunning.Netrunning;
import com.norlatix.sandevistan.Sandevistan;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Operating system slots: Sandevistan and Cyberdecks share the socket list. */
public final class SandevistanImplant {
    public static CyberwareSlots slots(Player player) {
        return player.getData(PlayerData.OPERATING_SYSTEM);
    }

    public static InstalledImplant get(Player player, int index) {
        return slots(player).get(index);
    }

    /**
     * Scans sockets in order and returns the first matching stack, or EMPTY when none matches.
     */
    public static ItemStack find(Player player, ItemLike item) {
        for (InstalledImplant slot : slots(player).slots()) {
            if (slot.item().is(item.asItem())) {
                return slot.item();
            }
        }
        return ItemStack.EMPTY;
    }

    public static boolean has(Player player, ItemLike item) {
        return !find(player, item).isEmpty();
    }

    /**
     * Counts only while a Sandevistan is socketed and the body part is present.
     */
    public static boolean active(Player player) {
        return has(player, CyberwareItems.SANDEVISTAN)
                && !LimbAttachments.get(player).isMissing(BodyPart.BODY);
    }

    public static boolean installHeld(Player player) {
        if (!Installing.canOperate(player)) {
            return false;
        }
        // Prefers the main hand when it holds a supported item, otherwise the off hand, which is
        // checked again below because it may hold nothing supported either.
        InteractionHand hand = supported(player.getMainHandItem()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack held = player.getItemInHand(hand);
        if (!supported(held)) {
            return false;
        }
        // A negative index is treated as no free socket.
        int index = InventoryImplants.socket(player, slots(player), ImplantCategory.OPERATING_SYSTEM.sockets(), held);
        if (index < 0) {
            player.displayClientMessage(Component.translatable("message.norlatix.socket_full"), true);
            return false;
        }
        InstalledImplant previous = get(player, index);
        InstalledImplant installed = new InstalledImplant(held);
        // The program living on the replaced item must stop before that item leaves the player.
        if (previous.installed()) {
            shutDown(player, previous.item());
        }
        held.shrink(1);
        player.setData(PlayerData.OPERATING_SYSTEM, slots(player).with(index, installed));
        // Replacement returns the displaced item after the new list is stored.
        Installing.returnItem(player, previous.item());
        player.displayClientMessage(Component.translatable("message.norlatix.internal_installed", installed.item().getHoverName()), true);
        return true;
    }

    private static boolean supported(ItemStack item) {
        return item.is(CyberwareItems.SANDEVISTAN)
                || item.is(CyberwareItems.CYBERDECK)
                || Implant.CHROME_COMPRESSOR.matches(item)
                || Implant.ZETATECH_BERSERK.matches(item);
    }

    public static boolean remove(Player player, int index) {
        // Rejects indices outside the current socket count; take() reports false for an empty
        // socket.
        if (!Installing.canOperate(player) || index < 0 || index >= ImplantCategory.OPERATING_SYSTEM.sockets()) {
            return false;
        }
        return take(player, index);
    }

    public static void trim(Player player) {
        // Iterates a snapshot of the indices because take() replaces the player's slot data inside
        // the loop. With a count of 2, sockets 2 and above are emptied and their items returned.
        for (int i : List.copyOf(slots(player).sockets().keySet())) {
            if (i >= ImplantCategory.OPERATING_SYSTEM.sockets()) {
                take(player, i);
            }
        }
    }

    private static boolean take(Player player, int index) {
        InstalledImplant previous = get(player, index);
        // Nothing is installed, so nothing is shut down, returned or announced.
        if (!previous.installed()) {
            return false;
        }
        shutDown(player, previous.item());
        player.setData(PlayerData.OPERATING_SYSTEM, slots(player).with(index, InstalledImplant.EMPTY));
        Installing.returnItem(player, previous.item());
        player.displayClientMessage(Component.translatable("message.norlatix.internal_removed", previous.item().getHoverName()), true);
        return true;
    }

    /** Ends a cyberware program that lives on this item before the item leaves the player. */
    private static void shutDown(Player player, ItemStack item) {
        // The checks are independent, so an item matching several of them ends each matching
        // program.
        if (item.is(CyberwareItems.CYBERDECK)) {
            Netrunning.disconnect(player);
        }
        if (Implant.ZETATECH_BERSERK.matches(item)) {
            ZetatechBerserk.end(player, true);
        }
        // Deactivation needs a ServerPlayer, so a client-side player leaves the Sandevistan
        // running.
        if (item.is(CyberwareItems.SANDEVISTAN) && player instanceof ServerPlayer serverPlayer && Sandevistan.isActive(player)) {
            Sandevistan.deactivate(serverPlayer);
        }
    }
}
