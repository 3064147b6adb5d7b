/*
 * Computes how far a player can reach for an attack or a use. Deployed arm hardware takes
 * priority. Without it, a use gets no reach, while an attack gets a long fixed reach with a
 * recognized gun in the main hand and the player's interaction range otherwise. Guns are
 * recognized by matching class and interface names up the item's class hierarchy, and the verdict
 * is cached per item.
 */
package com.norlatix.humanity;

import com.norlatix.cyberware.ArmControls;
import com.norlatix.cyberware.GorillaCombat;
import com.norlatix.launcher.ProjectileLauncher;
import com.norlatix.mantis.MantisImplant;
import com.norlatix.monowire.MonowireImplant;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Reach of a player's deployed arm hardware, or of a held gun when no hardware is deployed. */
public final class BerserkReach {

    public static final double LAUNCHER = 48.0;
    public static final double GUN = 96.0;

    private static final Set<String> GUNS = Set.of(
            "com.vicmatskiv.pointblank.item.GunItem", "com.tacz.guns.api.item.IGun",
            "com.atsuishio.superbwarfare.item.gun.GunItem", "top.ribs.scguns.item.GunItem");
    private static final Map<Item, Boolean> GUN_ITEMS = new ConcurrentHashMap<>();

    /**
     * ArmControls.armFor picks the arm the action uses; only hardware deployed on that arm counts.
     */
    public static double reach(Player p, boolean attack) {
        HumanoidArm arm = ArmControls.armFor(p, attack);
        if (ArmControls.deployedOn(p, arm)) return hardware(p, arm);
        if (!attack) return 0.0;
        return gun(p.getMainHandItem()) ? GUN : p.entityInteractionRange();
    }

    /** Reach of the implant deployed on the given arm, or 0 if none applies. */
    static double hardware(Player p, HumanoidArm arm) {
        // The checks run in this order, so the first implant reported as deployed wins; e.g. a
        // monowire's 8 beats a launcher's 48 on the same arm.
        if (MonowireImplant.deployed(p, arm)) return 8.0;
        if (MantisImplant.deployed(p, arm)) return MantisImplant.REACH;
        if (ProjectileLauncher.deployed(p, arm)) return LAUNCHER;
        // Gorilla arms reach as far as the player's own interaction range.
        if (GorillaCombat.deployed(p, arm)) return p.entityInteractionRange();
        return 0.0;
    }

    public static boolean gun(ItemStack stack) {
        // An empty stack returns false before the cache is touched; otherwise the verdict is
        // computed once per Item and reused, in a concurrent map.
        return !stack.isEmpty() && GUN_ITEMS.computeIfAbsent(stack.getItem(), item -> {
            // Walks from the item's class up to Object, testing each class name and each directly
            // declared interface against GUNS; interfaces reached only through other interfaces
            // are not tested.
            for (Class<?> type = item.getClass(); type != null; type = type.getSuperclass()) {
                if (GUNS.contains(type.getName())) return true;
                for (Class<?> face : type.getInterfaces()) if (GUNS.contains(face.getName())) return true;
            }
            return false;
        });
    }
}
