// Stand-in for the host class com.zigythebird.playeranimcore.bones.PlayerAnimBone (not served by any registry).
package com.zigythebird.playeranimcore.bones;

public class PlayerAnimBone {
    protected final String name;
    public float positionX, positionY, positionZ, rotX, rotY, rotZ, scaleX = 1, scaleY = 1, scaleZ = 1, bend;

    public PlayerAnimBone(String name) { this.name = name; }
    public String getName() { return name; }
    public void updatePosition(float x, float y, float z) { positionX = x; positionY = y; positionZ = z; }
    public void updateRotation(float x, float y, float z) { rotX = x; rotY = y; rotZ = z; }
    public void setScaleX(float v) { scaleX = v; }
    public void setScaleY(float v) { scaleY = v; }
    public void setScaleZ(float v) { scaleZ = v; }
    public void setBend(float v) { bend = v; }
}
