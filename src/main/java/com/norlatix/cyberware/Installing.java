package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.CyberLimbs;
import com.norlatix.body.LimbAttachments;
import com.norlatix.extendo.ExtendoGrip;
import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.mantis.MantisImplant;
import com.norlatix.monowire.MonowireImplant;
import com.norlatix.netrunning.Netrunning;
import com.norlatix.netrunning.QuickhackItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// Routes a held item to the install path of the matching implant; anything else gets a hint.
public final class Installing {
    // The main hand is used if it holds a supported item, otherwise the off hand
    public static void installHeld(Player player) {
        // If the main hand is unsupported, the off hand is used even when it is unsupported too;
        // it then falls through to the hint.
        ItemStack held = supported(player.getMainHandItem()) ? player.getMainHandItem() : player.getOffhandItem();
        // Branch order matters, because the first match wins.
        if (held.getItem() instanceof QuickhackItem) {
            Netrunning.installProgram(player, held);
        } else if (CyberLimbs.frame(held)) {
            CyberLimbs.installHeld(player);
        } else if (InventoryImplants.supported(held)) {
            InventoryImplants.installHeld(player);
        } else if (held.is(CyberwareItems.GORILLA_ARMS)) {
            GorillaImplant.installHeld(player);
        } else if (held.is(CyberwareItems.MONOWIRE)) {
            MonowireImplant.installHeld(player);
        } else if (held.is(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM)) {
            ProjectileLauncher.installHeld(player);
        } else if (held.is(CyberwareItems.MANTIS_BLADES)) {
            MantisImplant.installHeld(player);
        } else if (ExtendoGrip.is(held)) {
            ExtendoGrip.installHeld(player);
        } else if (held.is(CyberwareItems.SANDEVISTAN) || held.is(CyberwareItems.CYBERDECK)
                || Implant.CHROME_COMPRESSOR.matches(held)
                || Implant.ZETATECH_BERSERK.matches(held)) {
            SandevistanImplant.installHeld(player);
        } else {
            player.displayClientMessage(
                    Component.translatable("message.norlatix.hold_implant"), true);
        }
    }

    // Whether installHeld has an install path for this stack
    public static boolean supported(ItemStack stack) {
        // Must stay in step with the branches of installHeld.
        return stack.is(CyberwareItems.CYBERDECK)
                || stack.getItem() instanceof QuickhackItem
                || Implant.CHROME_COMPRESSOR.matches(stack)
                || Implant.ZETATECH_BERSERK.matches(stack)
                || CyberLimbs.frame(stack)
                || InventoryImplants.supported(stack)
                || stack.is(CyberwareItems.MANTIS_BLADES)
                || ExtendoGrip.is(stack)
                || stack.is(CyberwareItems.PROJECTILE_LAUNCH_SYSTEM)
                || stack.is(CyberwareItems.MONOWIRE)
                || stack.is(CyberwareItems.GORILLA_ARMS)
                || stack.is(CyberwareItems.SANDEVISTAN);
    }

    // Installs a single copy of the stack by placing it in the main hand temporarily; returns
    // whether the copy was used up. The original main-hand item is restored afterwards and any
    // item left in hand by the install is handed back to the player.
    public static boolean installStack(Player player, ItemStack stack) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack original = player.getMainHandItem();
        // Only a one-item copy is installed, so the caller's stack is never changed here.
        ItemStack single = stack.copyWithCount(1);
        player.setItemInHand(hand, single);
        boolean consumed = false;
        try {
            installHeld(player);
        } finally {
            ItemStack now = player.getMainHandItem();
            // Compares references. The copy counts as used if it was shrunk to empty or the hand
            // now holds a different stack.
            consumed = single.isEmpty() || now != single;
            // In the finally block, so the original item comes back even if the install throws.
            player.setItemInHand(hand, original);
            // A different stack left in the hand by the install goes to the player rather than
            // being lost.
            if (now != single && !now.isEmpty()) {
                returnItem(player, now);
            }
        }
        return consumed;
    }

    // Runs a removal and collects the items it returns instead of giving them to the player
    public static List<ItemStack> capture(Runnable removal) {
        ArrayList<ItemStack> captured = new ArrayList<>();
        // Held per thread, so only returnItem calls made on this thread during the removal are
        // captured.
        CAPTURE.set(captured);
        try {
            removal.run();
        } finally {
            // Cleared even if the removal throws, so later returns are not swallowed.
            CAPTURE.remove();
        }
        return captured;
    }

    // Server side only, for a living non-spectator player whose body is present
    public static boolean canOperate(Player player) {
        return !player.level().isClientSide()
                && player.isAlive()
                && !player.isSpectator()
                && !LimbAttachments.get(player).isMissing(BodyPart.BODY);
    }

    // Set while capture() runs; returnItem collects into it instead of the inventory
    private static final ThreadLocal<List<ItemStack>> CAPTURE = new ThreadLocal<>();

    // Prefers a free slot outside the hotbar, then any room in the inventory, else drops the item
    public static void returnItem(Player player, ItemStack item) {
        List<ItemStack> captured = CAPTURE.get();
        if (captured != null) {
            // Empty stacks are never captured.
            if (!item.isEmpty()) {
                captured.add(item);
            }
            return;
        }
        // Starts at slot 9 to skip hotbar slots 0 to 8. The whole stack goes into the first empty
        // slot.
        for (int slot = 9; slot < player.getInventory().items.size() && !item.isEmpty(); slot++) {
            if (player.getInventory().items.get(slot).isEmpty()) {
                player.getInventory().setItem(slot, item);
                player.getInventory().setChanged();
                return;
            }
        }
        // If Inventory.add cannot place the whole stack, whatever remains is dropped at the
        // player.
        if (!item.isEmpty() && !player.getInventory().add(item)) {
            player.drop(item, false);
        }
    }

    public static final class GorillaImplant {
        public static boolean installHeld(Player player) {
            return ArmHardware.installHeld(player, stack -> stack.is(CyberwareItems.GORILLA_ARMS), false);
        }
    }
}
