// Stand-in for the host class net.minecraft.world.entity.HumanoidArm: left or right arm.
package net.minecraft.world.entity;

import net.minecraft.util.StringRepresentable;

public enum HumanoidArm implements StringRepresentable {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() { return this == LEFT ? RIGHT : LEFT; }
    @Override public String getSerializedName() { return this == LEFT ? "left" : "right"; }
}
