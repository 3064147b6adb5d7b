/*
 * Decides which player, if any, gets credit for a living entity's death, and whether that kill
 * counts. On the server, it marks in a mob's persistent data each player it has damaged. A plain
 * mob then becomes a valid target for that player. credit picks the killer from the death's damage
 * source or from the victim's kill credit. It returns that player only if they are alive, not
 * spectating, and the victim is eligible for them.
 */
package com.norlatix.cyberware;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "norlatix")
public final class EnemyKills {

    private static final String ATTACKED = "norlatix_attacked_players";

    /**
     * Lowest priority means every other handler has already run before the amount is checked,
     * including any that changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void attacked(LivingIncomingDamageEvent event) {
        recordAttack(event);
    }

    public static void recordAttack(LivingIncomingDamageEvent event) {
        // Only server-side hits with positive damage on a player, whose source entity is a Mob,
        // leave a mark, so blocked or zeroed hits do not.
        if (event.getEntity() instanceof Player player && !player.level().isClientSide()
                && event.getAmount() > 0.0F && event.getSource().getEntity() instanceof Mob mob) {
            CompoundTag data = mob.getPersistentData();
            // getCompound yields a new empty tag when the key is absent, so the put below is what
            // stores a freshly created tag.
            CompoundTag attacked = data.getCompound(ATTACKED);
            // Keys are UUID strings, so one tag holds every player this mob has hurt, and repeat
            // hits just overwrite true.
            attacked.putBoolean(player.getUUID().toString(), true);
            data.put(ATTACKED, attacked);
        }
    }

    /**
     * Self and spectators are never hostile; players follow canHarmPlayer, and other entities must
     * be allied in neither direction.
     */
    public static boolean hostile(Player player, Entity target) {
        if (target == player || target.isSpectator()) {
            return false;
        }
        if (target instanceof Player other) {
            return player.canHarmPlayer(other);
        }
        return !target.isAlliedTo(player) && !player.isAlliedTo(target);
    }

    public static boolean eligible(Player player, LivingEntity target) {
        // Because && binds tighter than ||, the persistent-data lookup applies only to the last
        // Mob case, so a plain mob counts only after it has damaged this player.
        return hostile(player, target)
                && (target instanceof Player
                || target instanceof Enemy
                || target instanceof NeutralMob
                || target instanceof Mob mob
                && mob.getPersistentData()
                .getCompound(ATTACKED)
                .getBoolean(player.getUUID().toString()));
    }

    public static Player credit(LivingDeathEvent event) {
        if (event.isCanceled() || event.getEntity().level().isClientSide()) {
            return null;
        }
        Entity source = event.getSource().getEntity();
        // The direct living source is preferred unless it is the victim itself; otherwise the
        // victim's own kill credit is used.
        LivingEntity credit = source instanceof LivingEntity living && living != event.getEntity()
                ? living
                : event.getEntity().getKillCredit();
        return credit instanceof Player player && player.isAlive() && !player.isSpectator()
                && eligible(player, event.getEntity()) ? player : null;
    }
}
