/*
 * Shows a red chat message with the seconds left on an implant's recharge. It throttles to one
 * message per implant per 20 game ticks for each player, using the last game time it showed one.
 */
package com.norlatix.cyberware;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Shows implant recharge messages, at most once per second per implant. */
public final class CooldownNotice {
    /**
     * Weak keys let player objects be dropped without cleanup. The inner map tracks each implant
     * by its item registry id.
     */
    private static final Map<Player, Map<ResourceLocation, Long>> LAST_NOTICE = new WeakHashMap<>();

    public static Component message(Component implant, int remainingTicks) {
        // Rounds up to whole seconds with a minimum of 1. For example, 21 ticks gives 2 and 1 tick
        // gives 1, which picks the singular message key.
        int seconds = Math.max(1, (remainingTicks + 19) / 20);
        return Component.translatable(seconds == 1 ? "message.norlatix.implant_cooldown_second" : "message.norlatix.implant_cooldown_seconds", implant, seconds)
                .withStyle(ChatFormatting.RED);
    }

    public static void show(Player player, ItemStack activated, int remainingTicks) {
        if (player.level().isClientSide() || remainingTicks <= 0) return;
        Map<ResourceLocation, Long> lastByImplant = LAST_NOTICE.computeIfAbsent(player, ignored -> new HashMap<>());
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(activated.getItem());
        long now = player.level().getGameTime();
        Long last = lastByImplant.get(id);
        // Suppressed when fewer than 20 ticks have passed. If the game time is earlier than the
        // stored time, the message is shown again.
        if (last != null && now >= last && now - last < 20) return;
        lastByImplant.put(id, now);
        player.displayClientMessage(message(activated.getHoverName(), remainingTicks), false);
    }
}
