package com.norlatix.cyberware;

import com.norlatix.netrunning.Netrunning;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Warns players whose cyberware is disabled. */
public final class DisabledNotice {
    /** Last warning time per player; a warning repeats at most once a second. */
    private static final Map<Player, Long> LAST = new WeakHashMap<>();

    /** True while implants cannot run; warns the player on the server side. */
    public static boolean blocked(Player player) {
        // Only the flag bit with value 4 decides this. The client also gets true but sends no
        // message.
        if ((Netrunning.flags(player) & 4) == 0) return false;
        if (!player.level().isClientSide()) {
            // A negative remaining means "disabled until death" and must keep that wording.
            long now = player.level().getGameTime();
            Long last = LAST.get(player);
            // Game time that went backwards, for example after a world change, resets the throttle
            // so the warning can show again.
            if (last == null || now < last || now - last >= 20) {
                LAST.put(player, now);
                int ticks = Netrunning.disabledTicks(player);
                // Seconds round up with a minimum of 1, so 21 ticks show 2 and 0 ticks show 1. The
                // message goes to chat, not the action bar.
                player.displayClientMessage(
                        (ticks < 0
                                ? Component.translatable("message.norlatix.cyberware_disabled_until_death")
                                : Component.translatable("message.norlatix.cyberware_disabled",
                                Math.max(1, (int) ((ticks + 19L) / 20)))
                        ).copy().withStyle(ChatFormatting.RED), false);
            }
        }
        return true;
    }
}
