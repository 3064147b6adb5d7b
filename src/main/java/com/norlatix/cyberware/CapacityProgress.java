/*
 * Turns completed advancements in the "create" namespace, taken from a fixed list, into extra
 * Cyberware capacity stored in a player data attachment. Each refresh recounts the whole list
 * against the server's advancement manager. The stored bonus therefore reflects current
 * completion, and it also drops if an advancement is revoked. Refreshes run on login, on respawn,
 * and when a listed advancement is earned or progresses.
 */
package com.norlatix.cyberware;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Converts selected Create advancements into Cyberware capacity. */
@EventBusSubscriber(modid = "norlatix")
public final class CapacityProgress {
    /**
     * Capacity points granted for each completed listed advancement.
     */
    public static final int PER_ADVANCEMENT = 4;
    public static final List<String> CREATE_TASKS = List.of(
            "andesite_alloy", "andesite_casing", "water_wheel", "mechanical_press", "windmill", "encased_fan",
            "shifting_gears", "fan_processing", "millstone", "saw_processing", "super_glue", "compacting",
            "contraption_actors", "belt", "portable_storage_interface", "funnel", "wrench_goggles", "chute",
            "stressometer", "cuckoo_clock", "mechanical_mixer", "burner", "cardboard", "copper", "packager",
            "copper_casing", "mechanical_pump_0", "stock_ticker", "frogport", "glass_pipe", "spout", "drain",
            "table_cloth_shop", "water_supply", "factory_gauge", "hose_pulley", "steam_engine", "cardboard_armor",
            "chocolate_bucket", "steam_whistle", "backtank", "honey_drain", "diving_suit", "brass", "brass_casing",
            "haunted_bell", "clockwork_bearing", "rose_quartz", "deployer", "display_link", "potato_cannon",
            "precision_mechanism", "extendo_grip", "speed_controller", "linked_controller", "mechanical_arm",
            "arm_blaze_burner", "mechanical_crafter", "crushing_wheel", "sturdy_sheet", "track_0", "train_casing_00",
            "train", "train_whistle", "conductor", "train_portal", "track_signal", "display_board_0");
    /**
     * The list has 68 entries, so at 4 points each this is 272.
     */
    public static final int MAX_BONUS = CREATE_TASKS.size() * PER_ADVANCEMENT;

    public static int bonus(Player player) {
        return player.getData(PlayerData.CAPACITY_BONUS);
    }

    public static int earned(ServerPlayer player) {
        return count(player, CREATE_TASKS);
    }

    /**
     * An id the server does not know returns null and is skipped, so it counts as not earned.
     */
    private static int count(ServerPlayer player, List<String> tasks) {
        ServerAdvancementManager advancements = player.server.getAdvancements();
        int earned = 0;
        for (String task : tasks) {
            AdvancementHolder advancement = advancements.get(ResourceLocation.fromNamespaceAndPath("create", task));
            if (advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone()) earned++;
        }
        return earned;
    }

    /**
     * The attachment is written only when the recomputed value differs.
     */
    public static void refresh(ServerPlayer player) {
        int updated = earned(player) * PER_ADVANCEMENT;
        if (updated != bonus(player)) player.setData(PlayerData.CAPACITY_BONUS, updated);
    }

    /**
     * Both the namespace and the path must match, so a same-named path from another namespace is
     * ignored.
     */
    private static boolean counts(ResourceLocation id) {
        return id.getNamespace().equals("create") && CREATE_TASKS.contains(id.getPath());
    }

    @SubscribeEvent
    public static void earned(AdvancementEvent.AdvancementEarnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && counts(event.getAdvancement().id())) refresh(player);
    }

    /**
     * Progress can complete an advancement or undo it, so a recount is needed here too.
     */
    @SubscribeEvent
    public static void progressed(AdvancementEvent.AdvancementProgressEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && counts(event.getAdvancement().id())) refresh(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) refresh(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) refresh(player);
    }
}
