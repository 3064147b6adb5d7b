/*
 * Raises melee damage dealt by players who have Dense Marrow working. On the server, a
 * low-priority listener on incoming damage finds the attacking player from the damage source,
 * checks that the implant is active, and multiplies a positive amount by the configured multiplier
 * (default 1.3). active() is public, so other code can apply the same conditions.
 */
package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.config.ImplantSettings;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Dense Marrow: multiplies the wearer's melee damage. */
@EventBusSubscriber(modid = "norlatix")
public final class DenseMarrow {
    /**
     * Active only while the player has the implant, is alive, is not a spectator, and still has a
     * body part.
     */
    public static boolean active(Player player) {
        return InventoryImplants.hasDenseMarrow(player) && player.isAlive() && !player.isSpectator()
                && !LimbAttachments.get(player).isMissing(BodyPart.BODY);
    }

    private static Player meleePlayer(DamageSource source) {
        // Needs a melee source whose direct entity is a player; otherwise returns null and no
        // boost applies.
        return ImplantEffects.melee(source)
                && source.getDirectEntity() instanceof Player player ? player : null;
    }

    /**
     * Low priority runs this after normal-priority listeners, so it multiplies whatever amount
     * they have already set.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void incoming(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        Player player = meleePlayer(event.getSource());
        // Zero or negative amounts are left unchanged. With the default, a 10-damage hit becomes
        // 13.
        if (player != null && active(player) && event.getAmount() > 0F) {
            event.setAmount(event.getAmount() * ImplantSettings.fstat(
                    "dense_marrow", "melee_damage_multiplier", 1.3));
        }
    }
}
