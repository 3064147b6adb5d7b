/*
 * Stores internal implants in per-player data slots, one container per category index, and moves
 * items between the player's hand or inventory and those sockets. Each write goes through set,
 * which refreshes armor and implant attributes afterwards. The socket for an install is picked in
 * a fixed order: a socket already holding the same item first, then a session-only requested
 * socket, then the first free socket. Removal and trim share take, which empties the socket,
 * cleans up effects and returns the item to the player.
 */
package com.norlatix.cyberware;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Internal implants stored per category as player data. */
public final class InventoryImplants {

    /** Circulatory system — Blood Pump. */
    public static final int CIRCULATORY = 0;
    /** Frontal cortex — Axolotl, Quantum Tuner. */
    public static final int FRONTAL_CORTEX = 1;
    /** Skeleton — Dense Marrow, Rara Avis, Scarab. */
    public static final int SKELETON = 2;

    /** Whether this item installs as an internal implant. */
    public static boolean supported(ItemStack item) {
        // An item with an Implant definition is supported if it is available and not an operating
        // system. Without a definition, only the six listed items are supported.
        Implant definition = Implant.of(item);
        if (definition != null) return definition.available() && definition.category != ImplantCategory.OPERATING_SYSTEM;
        return item.is(CyberwareItems.BLOOD_PUMP) || item.is(CyberwareItems.AXOLOTL) || item.is(CyberwareItems.QUANTUM_TUNER)
                || item.is(CyberwareItems.DENSE_MARROW) || item.is(CyberwareItems.RARA_AVIS) || item.is(CyberwareItems.SCARAB);
    }

    /** The slot state held in the given category container. */
    public static CyberwareSlots get(Player player, int category) {
        // Indices 0–2 use the named constants and 3–7 are literal indices. Any other index reads
        // as CyberwareSlots.EMPTY, so an unknown category looks like an empty container.
        return switch (category) {
            case CIRCULATORY -> player.getData(PlayerData.CIRCULATORY);
            case FRONTAL_CORTEX -> player.getData(PlayerData.FRONTAL_CORTEX);
            case SKELETON -> player.getData(PlayerData.SKELETON);
            case 3 -> player.getData(PlayerData.NERVOUS_SYSTEM);
            case 4 -> player.getData(PlayerData.INTEGUMENTARY_SYSTEM);
            case 5 -> player.getData(PlayerData.LEGS);
            case 6 -> player.getData(PlayerData.HANDS);
            case 7 -> player.getData(PlayerData.FACE);
            default -> CyberwareSlots.EMPTY;
        };
    }

    /**
     * An index outside 0–7 writes nothing, but the armor and attribute refresh below still runs.
     */
    private static void set(Player player, int category, CyberwareSlots slots) {
        if (category == CIRCULATORY) player.setData(PlayerData.CIRCULATORY, slots);
        else if (category == FRONTAL_CORTEX) player.setData(PlayerData.FRONTAL_CORTEX, slots);
        else if (category == SKELETON) player.setData(PlayerData.SKELETON, slots);
        else if (category == 3) player.setData(PlayerData.NERVOUS_SYSTEM, slots);
        else if (category == 4) player.setData(PlayerData.INTEGUMENTARY_SYSTEM, slots);
        else if (category == 5) player.setData(PlayerData.LEGS, slots);
        else if (category == 6) player.setData(PlayerData.HANDS, slots);
        else if (category == 7) player.setData(PlayerData.FACE, slots);
        // The refresh runs after the data is stored, so armor and attributes are recomputed from
        // the new slot state.
        CyberwareArmor.update(player);
        ImplantEffects.updateAttributes(player);
    }

    public static boolean hasBloodPump(Player player) {
        // True if any socket in the container holds the item. The other has* checks below work the
        // same way for their own containers.
        return get(player, CIRCULATORY).slots().stream().anyMatch(i -> i.item().is(CyberwareItems.BLOOD_PUMP));
    }

    public static boolean hasAxolotl(Player player) {
        return get(player, FRONTAL_CORTEX).slots().stream().anyMatch(i -> i.item().is(CyberwareItems.AXOLOTL));
    }

    public static boolean hasQuantumTuner(Player player) {
        return get(player, FRONTAL_CORTEX).slots().stream().anyMatch(i -> i.item().is(CyberwareItems.QUANTUM_TUNER));
    }

    public static boolean hasDenseMarrow(Player player) {
        return get(player, SKELETON).slots().stream().anyMatch(i -> i.item().is(CyberwareItems.DENSE_MARROW));
    }

    public static boolean hasRaraAvis(Player player) {
        return get(player, SKELETON).slots().stream().anyMatch(i -> i.item().is(CyberwareItems.RARA_AVIS));
    }

    public static boolean hasScarab(Player player) {
        return get(player, SKELETON).slots().stream().anyMatch(i -> i.item().is(CyberwareItems.SCARAB));
    }

    /** The container a held supported item installs into. */
    public static int category(ItemStack held) {
        // Defined implants use their category index. Anything else that is not a Blood Pump or a
        // skeleton item falls back to FRONTAL_CORTEX, which is where Axolotl and Quantum Tuner go.
        Implant definition = Implant.of(held);
        if (definition != null) return definition.category.index;
        return held.is(CyberwareItems.BLOOD_PUMP) ? CIRCULATORY
                : held.is(CyberwareItems.DENSE_MARROW) || held.is(CyberwareItems.RARA_AVIS)
                || held.is(CyberwareItems.SCARAB) ? SKELETON
                : FRONTAL_CORTEX;
    }

    /** Socket the player chose for their next install (session state, not saved). */
    private static final Map<Player, Integer> REQUESTED = new WeakHashMap<>();

    /**
     * A null socket clears the request, so later installs go back to the same-item or first-free
     * choice.
     */
    public static void request(Player player, Integer socket) {
        if (socket == null) REQUESTED.remove(player);
        else REQUESTED.put(player, socket);
    }

    /** Socket an item will install into — one already holding the same item, else the requested socket, else the first free. */
    public static int socket(Player player, ItemStack held) {
        // The socket limit is the category's current sockets() count, not the number of entries
        // already stored.
        return socket(player, get(player, category(held)), ImplantCategory.byIndex(category(held)).sockets(), held);
    }

    /**
     * Example with count 3, sockets 0 and 1 holding other items, and no request: the loop below
     * returns 2. With count 1 and that socket full of another item, it returns 0, so the old item
     * is swapped out. An out-of-range request returns -1 and does not fall back to a free socket.
     */
    static int socket(Player player, CyberwareSlots slots, int count, ItemStack held) {
        for (var socket : slots.sockets().entrySet()) {
            // Stored sockets at or above count are skipped here, so an item left over after a
            // category shrank is not matched.
            if (socket.getKey() < count && ItemStack.isSameItem(socket.getValue().item(), held)) return socket.getKey();
        }
        Integer requested = REQUESTED.get(player);
        if (requested != null) return requested >= 0 && requested < count ? requested : -1;
        for (int i = 0; i < count; i++) if (!slots.get(i).installed()) return i;
        return count == 1 ? 0 : -1;
    }

    /**
     * Installs the held internal implant into the matching container, returning whatever
     * the socket held before.
     */
    public static boolean installHeld(Player player) {
        if (!Installing.canOperate(player)) return false;
        // Prefers the main hand only if that item is supported. Otherwise it uses the off hand,
        // which is checked again on the next line.
        var hand = supported(player.getMainHandItem()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack held = player.getItemInHand(hand);
        if (!supported(held)) return false;
        int category = category(held);
        Implant definition = Implant.of(held);
        // Only defined implants need a functional category. The six legacy items skip this check.
        if (definition != null && !ImplantEffects.functional(player, definition.category)) return false;
        CyberwareSlots slots = get(player, category);
        int index = socket(player, held);
        // A negative index means no socket qualifies, for example an out-of-range request or a
        // category whose sockets are all full.
        if (index < 0) {
            player.displayClientMessage(Component.translatable("message.norlatix.socket_full"), true);
            return false;
        }
        var next = new InstalledImplant(held);
        // Reads what the socket held before writing, so that item can be returned after the new
        // one is stored.
        InstalledImplant previous = slots.get(index);
        // Takes one item from the hand before storing the new slot state, then hands the previous
        // occupant back.
        held.shrink(1);
        set(player, category, slots.with(index, next));
        Installing.returnItem(player, previous.item());
        player.displayClientMessage(Component.translatable("message.norlatix.internal_installed", next.item().getHoverName()), true);
        return true;
    }

    /** Removes the implant in a socket back to the player's inventory. */
    public static boolean remove(Player player, int category, int index) {
        // Rejects unknown categories, the operating system category, and any index outside the
        // category's current socket count.
        ImplantCategory group = ImplantCategory.byIndex(category);
        if (!Installing.canOperate(player) || group == null || group == ImplantCategory.OPERATING_SYSTEM
                || index < 0 || index >= group.sockets()) return false;
        return take(player, category, index);
    }

    /** Ejects anything in a socket beyond the category's current socket count. */
    public static void trim(Player player) {
        // Skips the operating system category, like remove does. Any other stored socket at or
        // above the current count is taken out.
        for (ImplantCategory group : ImplantCategory.values()) {
            if (group == ImplantCategory.OPERATING_SYSTEM) continue;
            // Loops over a copy of the socket keys, so taking from sockets inside the loop does
            // not walk the live key set.
            for (int socket : List.copyOf(get(player, group.index).sockets().keySet())) {
                if (socket >= group.sockets()) take(player, group.index, socket);
            }
        }
        // Sandevistan sockets are trimmed separately, after every category here has been handled.
        SandevistanImplant.trim(player);
    }

    private static boolean take(Player player, int category, int index) {
        CyberwareSlots slots = get(player, category);
        InstalledImplant previous = slots.get(index);
        // An empty socket returns false, with no message and no refresh.
        if (!previous.installed()) return false;
        set(player, category, slots.with(index, InstalledImplant.EMPTY));
        // The slot is cleared first, then Blood Pump healing is stopped, implant effects are
        // removed, and the item is returned to the player.
        if (previous.item().is(CyberwareItems.BLOOD_PUMP)) BloodPump.stopHealing(player);
        ImplantEffects.removed(player, Implant.of(previous.item()));
        Installing.returnItem(player, previous.item());
        player.displayClientMessage(Component.translatable("message.norlatix.internal_removed", previous.item().getHoverName()), true);
        return true;
    }
}
