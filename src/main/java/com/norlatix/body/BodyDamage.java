package com.norlatix.body;

import com.norlatix.body.hitbox.BodyBox;
import com.norlatix.body.hitbox.BodyHitboxes;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/** Applies hit damage to individual body parts. */
@EventBusSubscriber(modid = "norlatix")
public final class BodyDamage {
    /**
     * Holds at most one pending aimed hit per target player, and a newer attack on the same target
     * replaces it. Weak keys let entries go when the player object is collected.
     */
    private static final Map<Player, Map.Entry<Entity, BodyBox.Hit>> AIMED = new WeakHashMap<>();

    public static void remember(Player player, Entity attacker, BodyBox.Hit hit) {
        AIMED.put(player, Map.entry(attacker, hit));
    }

    /** The part a remembered melee hit by this attacker is aimed at, or null. */
    public static BodyPart aimed(Entity target, Entity attacker) {
        var aimed = AIMED.get(target);
        // The part is returned only when the remembered hit came from this exact attacker,
        // compared by identity.
        return aimed != null && aimed.getKey() == attacker ? aimed.getValue().part() : null;
    }

    /** The damage of a remembered melee hit goes to the part it was aimed at. */
    @SubscribeEvent
    public static void damaged(LivingDamageEvent.Post event) {
        // Any damage to a player consumes the remembered hit, even from another source, so an old
        // aim is never applied to a later hit.
        var aimed = event.getEntity() instanceof Player player ? AIMED.remove(player) : null;
        // Only damage whose direct entity is the remembered attacker goes to a part. Projectiles
        // and indirect sources do not.
        if (aimed != null && aimed.getKey() == event.getSource().getDirectEntity())
            damage((Player) event.getEntity(), aimed.getValue().part(), event.getNewDamage());
    }

    /** Cancels server-side attacks on players whose look ray misses every body hitbox. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void aim(AttackEntityEvent event) {
        // Runs at HIGH, after the HIGHEST handlers in BodyRestrictions. A hit they cancel is never
        // aimed or remembered.
        if (event.isCanceled() || event.getEntity().level().isClientSide() || !(event.getTarget() instanceof Player target))
            return;
        Player attacker = event.getEntity();
        Vec3 eye = attacker.getEyePosition();
        // The ray reaches 0.5 blocks beyond the attacker's interaction range.
        Vec3 end = eye.add(attacker.getLookAngle().scale(attacker.entityInteractionRange() + 0.5));
        var hit = BodyHitboxes.raycast(target, eye, end, 0.0625);
        if (hit.isEmpty()) {
            event.setCanceled(true);
        } else {
            remember(target, attacker, hit.get());
        }
    }

    public static boolean damage(Player player, BodyPart part, float amount) {
        // Returns false, with no change, on the client, for a part already missing, and for a NaN,
        // infinite, zero or negative amount.
        if (player.level().isClientSide() || LimbAttachments.get(player).isMissing(part) || !Float.isFinite(amount)
                || amount <= 0f) return false;
        LimbIntegrity next = player.getData(LimbAttachments.INTEGRITY).damage(part, amount, player.getMaxHealth());
        player.setData(LimbAttachments.INTEGRITY, next);
        // Sever the part once its integrity is exhausted.
        if (!(next.ratio(part) > 0.0001f)) {
            LimbAttachments.set(player, LimbAttachments.get(player).remove(part));
            return true;
        }
        return false;
    }
}
