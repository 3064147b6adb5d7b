/*
 * Sends a translated chat message once per year to one player, matched by profile name ignoring
 * case, when they log in on a day from FIRST_DAY to LAST_DAY of November. The year of the last
 * message is stored in the player's persistent NBT so that later logins in the same year do
 * nothing.
 */
package com.norlatix;

import java.time.LocalDate;
import java.time.Month;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Birthday message for one player, Nov 14-16 inclusive. chat.norlatix.birthday. Once per year. */
@EventBusSubscriber(modid = Norlatix.MOD_ID)
public final class Birthday {

    private static final String NAME = "SampleRunner42";
    private static final String SEEN = "NorlatixBirthdaySeen";
    private static final int FIRST_DAY = 14;
    private static final int LAST_DAY = 16;

    /** The year of the last message is kept in the player's persistent data. */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Only a ServerPlayer offers the persistent data and system messages used below, so any
        // other entity returns here before the name is checked.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !player.getGameProfile().getName().equalsIgnoreCase(NAME)) {
            return;
        }
        LocalDate today = LocalDate.now();
        if (today.getMonth() != Month.NOVEMBER || today.getDayOfMonth() < FIRST_DAY || today.getDayOfMonth() > LAST_DAY) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // getInt gives 0 for a missing key, so a player with no stored year never matches the
        // current year and gets the message.
        if (data.getInt(SEEN) == today.getYear()) {
            return;
        }
        // The year is stored before sending, so a second login in the same year stops at the check
        // above.
        data.putInt(SEEN, today.getYear());
        player.sendSystemMessage(Component.translatable("chat.norlatix.birthday"));
    }
}
