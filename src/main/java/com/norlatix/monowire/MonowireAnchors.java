/*
 * Computes world-space anchor points near a player's hand for the monowire by adding offsets along
 * the player's aiming frame to the eye position. Every offset is multiplied by the player's scale.
 * The wrist offsets depend on whether MonowireCombat.otherHandFree reports the other hand free.
 * grip starts from wrist and shifts across towards the opposite side.
 */
package com.norlatix.monowire;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class MonowireAnchors {

    public static Vec3 wrist(Player player, HumanoidArm arm) {
        MonowireAim aim = MonowireAim.of(player.getLookAngle(), player.getYRot());
        // +1 for the right arm and -1 for the left mirrors the sideways offset.
        double side = arm == HumanoidArm.RIGHT ? 1 : -1;
        double scale = player.getScale();

        // With the other hand free, the wrist sits wider and closer (0.31 out, 0.93 forward);
        // otherwise it is tucked in and extended further (0.19 out, 1.06 forward).
        boolean freeOff = MonowireCombat.otherHandFree(player, arm);
        double down = freeOff ? -.34 : -.36;
        double out = freeOff ? .31 : .19;
        double reach = freeOff ? .93 : 1.06;

        return player.getEyePosition()
                .add(aim.up().scale(down * scale))
                .add(aim.right().scale(out * side * scale))
                .add(aim.forward().scale(reach * scale));
    }

    public static Vec3 grip(Player player, HumanoidArm arm) {
        MonowireAim aim = MonowireAim.of(player.getLookAngle(), player.getYRot());
        double side = arm == HumanoidArm.LEFT ? -1 : 1;
        double scale = player.getScale();

        // The -0.70 shift runs against the arm's side: at scale 1 with the other hand free, the
        // right-arm grip ends 0.31 - 0.70 = -0.39 along the right axis.
        return wrist(player, arm)
                .add(aim.right().scale(-.70 * side * scale))
                .add(aim.up().scale(.06 * scale))
                .add(aim.forward().scale(-.05 * scale));
    }

}
