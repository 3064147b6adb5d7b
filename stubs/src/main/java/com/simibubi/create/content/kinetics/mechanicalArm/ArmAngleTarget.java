// Stand-in for the host class com.simibubi.create.content.kinetics.mechanicalArm.ArmAngleTarget (not served by any registry).
package com.simibubi.create.content.kinetics.mechanicalArm;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class ArmAngleTarget {
    private float baseAngle, lowerArmAngle, upperArmAngle, headAngle;

    public ArmAngleTarget(BlockPos armPos, Vec3 pointTarget, Direction clawFacing, boolean ceiling) {}
}
