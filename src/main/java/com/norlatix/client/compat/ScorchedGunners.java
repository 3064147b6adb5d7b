/*
 * Makes a Scorched Guns gunner entity look like it is shooting: it switches the entity to its
 * attacking state and then fires its muzzle flash.
 */
package com.norlatix.client.compat;

import net.minecraft.world.entity.Entity;

import top.ribs.scguns.entity.monster.BlundererEntity;
import top.ribs.scguns.entity.monster.HornlinEntity;
import top.ribs.scguns.entity.monster.RedcoatEntity;

/**
 * Puts a Scorched Guns gunner into its attacking state and triggers its muzzle flash.
 */
public final class ScorchedGunners {
    public static void fire(Entity fake) {
        // Only the redcoat, blunderer and hornlin types react. Any other entity falls to the empty
        // default case and is left unchanged.
        switch (fake) {
            case RedcoatEntity redcoat -> {
                redcoat.setAttacking(true);
                redcoat.triggerMuzzleFlash();
            }
            case BlundererEntity unit -> {
                unit.setAttacking(true);
                unit.triggerMuzzleFlash();
            }
            case HornlinEntity unit -> {
                unit.setAttacking(true);
                unit.triggerMuzzleFlash();
            }
            default -> {}
        }
    }
}
