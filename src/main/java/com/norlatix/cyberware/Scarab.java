/*
 * Computes the Scarab's crouching armor bonus and keeps a transient movement-speed modifier in
 * step with the crouch state. updateMovement must be called whenever that state may change, since
 * nothing here reacts on its own.
 */
package com.norlatix.cyberware;

import com.norlatix.body.BodyPart;
import com.norlatix.body.LimbAttachments;
import com.norlatix.config.ImplantSettings;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** Crouching with a Scarab adds armor at a movement cost. */
public final class Scarab {
    /**
     * One fixed id, so at most one Scarab speed modifier sits on the attribute.
     */
    private static final ResourceLocation SPEED = ResourceLocation.fromNamespaceAndPath("norlatix", "scarab_crouched_speed");

    /** Bonus armor while crouched: the configured multiplier times the Scarab's armor stat. */
    public static double bonusArmor() {
        // A multiplier of 3.0 on a Scarab armor stat of 2 gives 6 bonus armor.
        return ImplantSettings.stat("scarab", "crouched_armor_multiplier", 3.0)
                * CyberwareStats.get(CyberwareItems.SCARAB.toStack()).armor();
    }

    public static boolean crouched(Player player) {
        return player.isAlive()
                && !player.isSpectator()
                && player.isCrouching()
                && !LimbAttachments.get(player).isMissing(BodyPart.BODY)
                && InventoryImplants.hasScarab(player);
    }

    public static void updateMovement(Player player) {
        if (player.level().isClientSide()) {
            return;
        }
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        // ADD_MULTIPLIED_TOTAL scales the final speed by 1 + amount, so the default -0.3 leaves
        // 70%.
        double amount = crouched(player) ? ImplantSettings.stat("scarab", "movement_speed_penalty_fraction", -0.3) : 0.0;
        AttributeModifier old = speed.getModifier(SPEED);
        // An unchanged value skips the remove-and-add.
        if (old != null && old.amount() == amount) {
            return;
        }
        // An id holds only one modifier, so the old one goes before a new amount is added; at 0 it
        // is only removed.
        speed.removeModifier(SPEED);
        if (amount != 0.0) {
            speed.addTransientModifier(new AttributeModifier(SPEED, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }
}
