package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.config.ImplantSettings;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * The Axolotl implant: a kill credited to its host shortens the host's implant
 * cooldowns, as long as head and body are present.
 */
@EventBusSubscriber(modid = "norlatix")
public final class Axolotl {

    /**
     * Whether the target counts as the player's enemy: hostile to them, and a
     * player, a monster, or a mob targeting the player.
     */
    public static boolean enemy(Player player, LivingEntity target) {
        // Hostility is required first. A player, monster or targeting mob that is not hostile
        // never counts.
        if (!EnemyKills.hostile(player, target)) return false;
        return target instanceof Player
                || target instanceof Enemy
                || target instanceof Mob mob && mob.getTarget() == player;
    }

    /**
     * Lowest priority lets this run after other listeners. Without receiveCanceled, a death
     * cancelled earlier never reaches it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void killed(LivingDeathEvent event) {
        Player player = EnemyKills.credit(event);
        if (player == null || !InventoryImplants.hasAxolotl(player)
                || LimbAttachments.get(player).isMissing(BodyPart.HEAD)
                || LimbAttachments.get(player).isMissing(BodyPart.BODY)) return;
        // The configured fraction is passed to ImplantCooldowns.reduce, with a default of 0.075.
        ImplantCooldowns.reduce(player, ImplantSettings.stat("axolotl", "kill_refund_fraction", 0.075));
    }
}
