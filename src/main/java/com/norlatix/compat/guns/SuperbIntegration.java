package com.norlatix.compat.guns;

import com.atsuishio.superbwarfare.api.event.ProjectileHitEvent;
import com.atsuishio.superbwarfare.api.event.ReloadEvent;
import com.atsuishio.superbwarfare.data.gun.GunData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Superb Warfare hooks: reloads feed the Microgenerator's charge loading, and projectile
 * impacts on entities and blocks spend the charges a round carried.
 */
public final class SuperbIntegration {

    /** Whether the stack is the QL-1031. */
    public static boolean techWeapon(ItemStack weapon) {
        // Matched by registry id string, so the stack must be the superbwarfare:ql_1031 item
        // exactly.
        return BuiltInRegistries.ITEM.getKey(weapon.getItem())
                .toString().equals("superbwarfare:ql_1031");
    }

    /** Whether a pull settles as a charged shot: the QL-1031 in its "Hold" fire mode. */
    public static boolean chargedTech(GunData data) {
        // The fire-mode name comparison is exact and case-sensitive.
        return techWeapon(data.stack()) && data.selectedFireModeInfo().name.equals("Hold");
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(SuperbIntegration::reloadStart);
        NeoForge.EVENT_BUS.addListener(SuperbIntegration::reloadEnd);
        NeoForge.EVENT_BUS.addListener(SuperbIntegration::entityHit);
        NeoForge.EVENT_BUS.addListener(SuperbIntegration::blockHit);
    }

    private static void reloadStart(ReloadEvent.Pre event) {
        if (event.getEntity() instanceof Player p) {
            // The ammo here is the count before the reload, which decides whether it counts as a
            // reload from empty.
            GunCyberware.reloadStarted(p, event.getStack(), event.getData().ammo.get());
        }
    }

    private static void reloadEnd(ReloadEvent.Post event) {
        if (event.getEntity() instanceof Player p) {
            GunCyberware.reloadFinished(p, event.getStack(), event.getData().ammo.get());
        }
    }

    private static void entityHit(ProjectileHitEvent.HitEntity event) {
        if (event.getProjectile().level().isClientSide()) return;
        if (event.getOwner() instanceof Player p) {
            // The hit vector is used as given; only block hits are shifted.
            GunCyberware.impact(event.getProjectile(), p, event.getHitVec());
        }
    }

    private static void blockHit(ProjectileHitEvent.HitBlock event) {
        if (event.getProjectile().level().isClientSide()) return;
        // Each face step is -1, 0 or 1 per axis, so a hit on a top face moves the point 0.02 up
        // and leaves x and z unchanged.
        if (event.getOwner() instanceof Player p) {
            // nudge the strike point slightly off the hit face, out of the block
            GunCyberware.impact(event.getProjectile(), p, event.getHitVec().add(
                    event.getFace().getStepX() * 0.02,
                    event.getFace().getStepY() * 0.02,
                    event.getFace().getStepZ() * 0.02));
        }
    }
}
